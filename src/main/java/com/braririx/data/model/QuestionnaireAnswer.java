/*
 * Holds one questionnaire answer option: an id, its text trimmed unless null, and an int kept as
 * given.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class QuestionnaireAnswer extends DataObject{

    private long reponseID;
    private String reponse;
    private int reponse_texte;

    /**
     * Leaves all fields at their defaults.
     */
    public QuestionnaireAnswer(ICacheContext cache) {
        super(cache);
    }

    public QuestionnaireAnswer(long id,String answer,int answerText) {
        this.reponseID = id;
        this.reponse = (answer == null ? answer : answer.trim());
        this.reponse_texte = answerText;
    }
    public String getReponse() {
        return reponse;
    }
    public long getReponseID() {
        return reponseID;
    }
    public int getReponse_texte() {
        return reponse_texte;
    }
}
