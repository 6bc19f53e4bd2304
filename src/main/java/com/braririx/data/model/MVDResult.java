/*
 * Both values are fixed by the constructor and have no setters, so a verdict cannot change once
 * built.
 */
package com.braririx.data.model;

/**
 * The server's verdict on one answer of a beginner lesson quiz, with the expected answer.
 */
public class MVDResult extends DataObject {
	private boolean correct;
	private String answer;

	public MVDResult(boolean correct, String answer) {
		this.correct = correct;
		this.answer = answer;
	}

	public boolean isCorrect() {
		return correct;
	}

	public String getAnswer() {
		return answer;
	}
}
