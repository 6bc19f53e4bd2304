/*
 * Holds a result returned by the quiz web service: the source identity, the overall total and
 * correct counts, per-question-type scores, and flags and correct-answer data for a single checked
 * answer. The source type text is mapped to the same int codes that Quizz uses. The constructor
 * parses the correct count out of its text form using total. Per-type lookups fall back to 0, and
 * getTitleSectionFor picks a section title for a question type.
 */
package com.braririx.data.model.Quizz;

import android.app.Activity;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.model.DataObject;

import java.util.HashMap;

/**
 * Réponse du WS Quiz (result)
 */

public class QuizzResult extends DataObject {
    private int typesource;
    private int sourceid;
    private int pageid;
    private double total;
    private double correct;
    private HashMap<String, ResultScore> scores;

    /**
     * These single-answer fields are package-private, unlike the private fields above, so classes
     * in this package can read them directly.
     */
    boolean isComplete;
    int correctAnswerId;
    String correctAnswer;
    boolean isCorrect;
    boolean isCorrectFill;

    public QuizzResult(String typesource, int sourceid, int pageid, double total, String correct, HashMap<String, ResultScore> scores,boolean comp, int answerId,String answer,boolean isAnswer,boolean isFill) {
        this.typesource = setTypeSource(trimmedOrNull(typesource));
        this.sourceid = sourceid;
        this.pageid = pageid;
        this.total = total;
        this.scores = scores;
        this.isComplete=comp;
        this.correctAnswerId =answerId;
        this.correctAnswer=answer;
        this.isCorrect=isAnswer;
        this.isCorrectFill=isFill;
        try {
            // Strips "/total" (total printed with no decimals) and parses what remains. For
            // example, with total 10.0 and correct "7/10", the suffix "/10" is removed and 7.0 is
            // parsed. A text such as "7/12", or a null one, fails to parse, and correct is set to
            // 0.
            this.correct = Double.parseDouble(correct.trim().replace(String.format("/%.0f", this.total), ""));
        } catch (Exception ex) {
            this.correct = 0;
        }
    }

    public int getTypesource() {
        return typesource;
    }

    /**
     * Uses the same code table as Quizz: news 1234, vocabulary 1235, grammar 1236, and anything
     * else 1237.
     */
    private int setTypeSource(String toLowerCase) {
        switch (toLowerCase.toLowerCase()) {
            case "news":
                return 1234;
            case "vocabulary":
                return 1235;
            case "grammar":
                return 1236;
        }
        return 1237;
    }

    public double getTotal() {
        return total;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }

    public boolean isCorrectFill() {
        return isCorrectFill;
    }

    public void setCorrectFill(boolean correctFill) {
        isCorrectFill = correctFill;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getCorrectAnswerId() {
        return correctAnswerId;
    }

    public void setCorrectAnswerId(int correctAnswerId) {
        this.correctAnswerId = correctAnswerId;
    }

    public double getCorrect() {
        return correct;
    }

    public double getCorrect(String typequestion) {
        // A missing map or an unknown question type gives 0 instead of an exception.
        if (scores == null || !scores.containsKey(typequestion))
            return 0d;

        return scores.get(typequestion).score;
    }

    /**
     * Returns the type's int total, widened to double.
     */
    public double getTotal(String typequestion) {
        if (scores == null || !scores.containsKey(typequestion))
            return 0d;

        return scores.get(typequestion).total;
    }

    public HashMap<String, ResultScore> getScore() {
        return scores;
    }

    public String getTitleSectionFor(Activity activity, final String typequestion) {
        // The type is lowercased and trimmed. Anything other than grammar or vocabulary gets the
        // oral title. Each branch passes a text key and a string resource id to Support.getText.
        switch (typequestion.toLowerCase().trim()) {
            case "grammar":
                return Support.getText(activity,"interface.ta_grammar",R.string.KEY_TA_GRAMMAR);
            case "vocabulary":
                return Support.getText(activity,"interface.ta_vocabulary",R.string.KEY_TA_VOCABULARY);

        }
        return Support.getText(activity,"interface.ta_oral",R.string.KEY_TA_ORAL);
    }
}
