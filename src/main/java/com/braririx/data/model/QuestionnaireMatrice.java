/*
 * Holds one matrix row of a questionnaire as an id and its question text, which is trimmed on
 * construction unless null; the cache constructor leaves both fields at their defaults.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class QuestionnaireMatrice extends DataObject{

    private long questionMatriceID;
    private String question;

    public QuestionnaireMatrice(ICacheContext cache) {
        super(cache);
    }

    public QuestionnaireMatrice(long id,String question) {
        this.questionMatriceID = id;
        this.question = (question == null ? question : question.trim());
    }
    public String getQuestion() {
        return question;
    }
    public long getQuestionMatriceID() {
        return questionMatriceID;
    }
}
