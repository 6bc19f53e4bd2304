/*
 * Collects per-question results for one quiz attempt, with an offline flag, a score string and an
 * evaluation value. Setting the score also derives isSucceed from it, so the flag follows the last
 * score set.
 */
package com.braririx.data.model;

import java.util.ArrayList;
import java.util.List;

public class QuizResults extends DataObject {

    private boolean offline;
    private List<QuestionResult> results = new ArrayList<QuestionResult>();
    private String score;
    private double evaluationTest;

    private boolean isSucceed = false;

    /**
     * Counts as completed once the evaluation value reaches 3; it is 0.0 until setEvaluationTest
     * is called.
     */
    public boolean isEvaluationTestCompleted() {
        return (evaluationTest >= 3);
    }

    public void setEvaluationTest(double _evaluationTest) {
        evaluationTest = _evaluationTest;
    }


    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void addResult(QuestionResult result) {
        results.add(result);
    }

    public List<QuestionResult> getResults() {
        return results;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
        setIsSucceed(score);
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    /**
     * Expects "correct/total": "5/5" sets the flag true and "4/5" sets it false. A null score, or
     * one without exactly one slash, leaves the previous value unchanged. The comparison is on
     * text, so "05/5" does not count as succeeded.
     */
    public void setIsSucceed(String score) {
        if (score != null) {
            try {
                String[] segments = score.split("/");
                if (segments.length == 2) {
                    isSucceed = segments[0].equals(segments[1]);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

}
