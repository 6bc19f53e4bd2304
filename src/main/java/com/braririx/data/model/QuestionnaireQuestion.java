/*
 * Holds one questionnaire question: an id, its text, a type id, and lists of answer options and
 * matrix rows.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class QuestionnaireQuestion extends DataObject{

    private long questionID;
    private String question;
    private long typeID;
    private Glist<QuestionnaireAnswer> answers;
    private Glist<QuestionnaireMatrice> matrices;

    public QuestionnaireQuestion(ICacheContext cache) {
        super(cache);
    }

    /**
     * The text is trimmed unless null, and both lists are kept as passed, without copying, and may
     * be null. The cache constructor leaves all of these fields unset.
     */
    public QuestionnaireQuestion(long id,
                                 String question,
                                 long type,
                                 Glist<QuestionnaireAnswer> answers,
                                 Glist<QuestionnaireMatrice> matrices) {
        this.questionID = id;
        this.question = (question == null ? question : question.trim());
        this.typeID = type;
        this.answers = answers;
        this.matrices = matrices;
    }
    public String getQuestion() {
        return question;
    }
    public long getTypeID() {
        return typeID;
    }
    public long getQuestionID() {
        return questionID;
    }

    public Glist<QuestionnaireAnswer> getAnswers() { return answers;}
    public Glist<QuestionnaireMatrice> getMatrices() { return matrices;}
}
