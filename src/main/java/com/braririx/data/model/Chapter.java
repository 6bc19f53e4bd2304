/*
 * Holds one questionnaire chapter: its id, a title and its questions.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class Chapter extends DataObject {

	private long chapitreID;
	private String title;
	private Glist<QuestionnaireQuestion> questions;

	public Chapter(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public Chapter(long chapitreID, String title, Glist<QuestionnaireQuestion> questions) {
		this.chapitreID = chapitreID;
		// A null title stays null, unlike BsfaeiTopic, which stores an empty string; any other
		// title is trimmed.
		this.title = title != null ? title.trim() : title;
		this.questions = questions;
	}

	public Glist<QuestionnaireQuestion> getQuestions() {
		return questions;
	}

	public long getChapitreID() {
		return chapitreID;
	}

	public String getTitle() {
		return title;
	}

}
