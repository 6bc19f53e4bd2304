/*
 * Holds a quiz's questions and two response texts, and grades a set of answers locally.
 * createOfflineResults walks the sorted question list in step with the answers array. It builds
 * one QuestionResult per question into a QuizResults marked offline, then records whether every
 * answer was right. getQuestions sorts the shared list in place once, by Question's natural order,
 * on its first call.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Quiz extends DataObject {

    private String allresponses;
    private String allresponsesintro;
    private List<Question> questions = new ArrayList<Question>();

    private boolean isSorted;

    private boolean isSucceed = false;

    public Quiz(ICacheContext cacheContext) {
        super(cacheContext);
    }

    /**
     * Answers are matched to questions by position after sorting, so answers[i] must belong to the
     * i-th sorted question. An answers array shorter than the question list throws
     * ArrayIndexOutOfBoundsException.
     */
    public QuizResults createOfflineResults(String[] answers){
        QuizResults ret = new QuizResults();
        ret.setOffline(true);
        int nb = 0;
        int score = 0;
        for(Question question : getQuestions()){
            String answer = answers[nb];

            QuestionResult res = new QuestionResult();
            res.setArea(question.getArea());
            res.setQuestion(question.getText());
            res.setResponse(answer);
            res.setCorrectAnswer(question.getAnswer());

            boolean isCorrect = question.isCorrect(answer);
            res.setCorrect(isCorrect);
            if (res.isCorrect())
                ++score;
            ret.addResult(res);
            nb++;
        }
        // The score text is correct/total, with total taken from answers.length: 3 of 4 correct
        // gives "3/4". setScore parses this same string to set the results' own success flag.
        ret.setScore(String.format("%1$s/%2$s", score, answers.length));
        // This quiz's flag is true only when every counted answer was correct; with no questions
        // and an empty array, 0 == 0 makes it true.
        isSucceed = score == answers.length;
        return ret;
    }

    public void addQuestion(Question question) {
        questions.add(question);
    }

    public void addRegularQuestion(Question question) {
        questions.add(question);
    }

    /**
     * Sorts only on the first call because isSorted never resets, so questions added after that
     * call stay in insertion order at the end.
     */
    public List<Question> getQuestions() {
        if (!isSorted) {
            isSorted = true;
            Collections.sort(questions);
        }
        return questions;
    }

    public String getAllresponses() {
        return allresponses;
    }

    public void setAllresponses(String allresponses) {
        this.allresponses = allresponses;
    }

    public String getAllresponsesintro() {
        return allresponsesintro;
    }

    public void setAllresponsesintro(String allresponsesintro) {
        this.allresponsesintro = allresponsesintro;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean sc) {
        isSucceed = sc;
    }
}
