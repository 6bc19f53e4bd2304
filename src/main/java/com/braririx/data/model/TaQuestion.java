/*
 * Holds one exercise question: id, exercise type, question and warning text, answer list, correct
 * response id, count of true answers, a sound reference and a text to find. Question and warning
 * are trimmed at construction, so neither may be null. sound and toFind are stored raw and trimmed
 * only when read.
 */
package com.braririx.data.model;

public class TaQuestion extends DataObject {
    long id;
    int exoType;
    String question, warning;
    Glist<TaAnswer> answers;
    long reponseCorrect;
    int nbTrue;
    String sound;
    String toFind;

    /**
     * Trims on every call, so a null toFind throws NullPointerException here rather than in the
     * constructor.
     */
    public String getToFind() {
        return toFind.trim();
    }

    public TaQuestion(long aid, int aexoType, String aquestion, String awarning, Glist<TaAnswer> aanswers, long areponseCorrect, int anbTrue,
                      String asound, String atoFind) {
        super();
        id = aid;
        exoType = aexoType;
        question = aquestion.trim();
        warning = awarning.trim();
        answers = aanswers;
        reponseCorrect = areponseCorrect;
        nbTrue = anbTrue;
        sound = asound;
        toFind = atoFind;
    }

    public long getId() {
        return id;
    }

    /**
     * The narrowing cast keeps only the low 32 bits, so ids above Integer.MAX_VALUE come back
     * changed.
     */
    public int getIdAsInt() {
        return (int) id;
    }

    public int getExoType() {
        return exoType;
    }

    public String getQuestion() {
        return question.trim();
    }

    public String getWarning() {
        return warning.trim();
    }

    public Glist<TaAnswer> getAnswers() {
        return answers;
    }

    public long getReponseCorrect() {
        return reponseCorrect;
    }

    public int getNbTrue() {
        return nbTrue;
    }

    public String getSound() {
        return sound.trim();
    }

}
