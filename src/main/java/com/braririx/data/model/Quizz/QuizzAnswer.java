/*
 * Holds one possible answer: its id, value, display text, a correctness flag and a background URL.
 * The three strings pass through trimmedOrNull when it is built.
 */
package com.braririx.data.model.Quizz;

import com.braririx.data.model.DataObject;

/**
 * Chaque réponse possible
 */

public class QuizzAnswer extends DataObject {
    private int id;
    private String value;
    private String text;
    private boolean iscorrect;
    private String backgroundurl;

    public QuizzAnswer(int id, String value, String text, boolean iscorrect, String backgroundurl) {
        this.id = id;
        this.value = trimmedOrNull(value);
        this.text = trimmedOrNull(text);
        this.iscorrect = iscorrect;
        this.backgroundurl = trimmedOrNull(backgroundurl);
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Overwrites value without trimming it. For fill questions, Quizz.answerVariantFill sends this
     * value as the user's answer.
     */
    public void setUserValue(String value)
    {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public boolean isCorrect() {
        return iscorrect;
    }

    public String getBackgroundurl() {
        return backgroundurl;
    }
}
