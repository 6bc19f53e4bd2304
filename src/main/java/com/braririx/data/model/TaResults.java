/*
 * Groups equivalence entries and competences with an integer stored as divided.
 */
package com.braririx.data.model;

public class TaResults extends DataObject {
    private Glist<TaEquivalence> equivalences;
    private Glist<TaCompetence> competences;
    private int divided;

    public TaResults(Glist<TaEquivalence> _equivalences, Glist<TaCompetence> _competences, int _divided) {
        super();
        equivalences = _equivalences;
        competences = _competences;
        divided = _divided;
    }

    public Glist<TaEquivalence> getEquivalences() {
        return equivalences;
    }

    public Glist<TaCompetence> getCompetences() {
        return competences;
    }

    /**
     * Returns the stored int widened to double, so 4 comes back as 4.0.
     */
    public double getDivided() {
        return divided;
    }
}
