/*
 * Holds one question type's score and total. Both can grow as results are tallied, and the score
 * is a boxed Double.
 */
package com.braririx.data.model.Quizz;

/**
 * Représente le score par type de question
 */

public class ResultScore {
    Double score;
    int total;

    public ResultScore(Double score, int total) {
        this.score = score;
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void increaseTotal() {
        this.total++;
    }

    public Double getScore() {
        return score;
    }

    public void increaseScore(Double value){
        this.score += value;
    }
}
