/*
 * Holds a named section of questions with its part id and section id, all trimmed at construction
 * so none may be null. It also keeps two counters, cpt and nbQuestionPerSection, stored as given.
 */
package com.braririx.data.model;

public class TaSection extends DataObject {
    String section;
    String partieID;
    String sectionID;
    /**
     * Both default to 0, but the only constructor overwrites them.
     */
    int cpt = 0, nbQuestionPerSection = 0;
    Glist<TaQuestion> questions;

    public TaSection(String _section, String _partieID, String _sectionID, Glist<TaQuestion> _questions, int _cpt, int _nbQuestionPerSection) {
        super();
        section = _section.trim();
        partieID = _partieID.trim();
        sectionID = _sectionID.trim();
        questions = _questions;
        cpt = _cpt;
        nbQuestionPerSection = _nbQuestionPerSection;
    }

    public String getSection() {
        return section;
    }

    public String getPartieID() {
        return partieID;
    }

    public String getSectionID() {
        return sectionID;
    }

    public Glist<TaQuestion> getQuestions() {
        return questions;
    }

    public int getCpt() {
        return cpt;
    }

    public int getNbQuestionPerSection() {
        return nbQuestionPerSection;
    }
}
