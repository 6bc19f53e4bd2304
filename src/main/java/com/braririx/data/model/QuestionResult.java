/*
 * Filled field by field through setters after construction. Every string starts null and correct
 * starts false, so an unfilled result reads as a wrong answer. area uses the same
 * Question.QuestionArea type as the question it reports on.
 */
package com.braririx.data.model;

/**
 * The outcome of one quiz question: the question, the user's response, the expected answer and
 * whether the response was correct.
 */
public class QuestionResult extends DataObject {
	private Question.QuestionArea area;
	private String question;
	private String response;
	private String correctAnswer;
	private boolean correct;

	public Question.QuestionArea getArea() {
		return area;
	}

	public void setArea(Question.QuestionArea area) {
		this.area = area;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}
}
