/*
 * Holds one answer option: an id, question and response text trimmed at construction, and whether
 * the option is true.
 */
package com.braririx.data.model;

public class TaAnswer extends DataObject {
    long id;
    String question, reponse;
    boolean isTrue;

    public TaAnswer(long aid, String aquestion, String areponse, boolean atrue) {
        super();
        id = aid;
        // Because of this trim, a null question or response throws NullPointerException at
        // construction.
        question = aquestion.trim();
        reponse = areponse.trim();
        isTrue = atrue;
    }

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getReponse() {
        return reponse;
    }

    public boolean isTrue() {
        return isTrue;
    }
}
