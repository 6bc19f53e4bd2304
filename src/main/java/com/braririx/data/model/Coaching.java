/*
 * Holds coaching content: an optional quiz (id, message and title), grouped coaching items and
 * other messages. The constructor goes through the setters, so the trimming in the string setters
 * applies to both construction and later updates. hasQuizz decides whether quiz data is usable
 * from those three values.
 */
package com.braririx.data.model;

import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;

public class Coaching extends DataObject {

	private long quizzid;
	private String quizzmessage;
	private String quizztitle;

	private Glist<CoachingGroup> groups;
	private Glist<OtherMessage> otherMessages;

	/**
	 * Calls the setters rather than assigning fields, so the two quiz strings get trimmed here
	 * too.
	 */
	public Coaching(long quizzid, String quizzmessage, String quizztitle, Glist<CoachingGroup> groups,
			Glist<OtherMessage> otherMessages) {
		super();
		setQuizzid(quizzid);
		setQuizzmessage(quizzmessage);
		setQuizztitle(quizztitle);
		setGroups(groups);
		setOtherMessages(otherMessages);
	}

	public Coaching(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getQuizzid() {
		return quizzid;
	}

	public void setQuizzid(long quizzid) {
		this.quizzid = quizzid;
	}

	public String getQuizzmessage() {
		return quizzmessage;
	}

	public void setQuizzmessage(String quizzmessage) {
		// Nulls stay null; other values are trimmed, so "  Hi " is stored as "Hi".
		this.quizzmessage = quizzmessage != null ? quizzmessage.trim() : quizzmessage;
	}

	public String getQuizztitle() {
		return quizztitle;
	}

	public void setQuizztitle(String quizztitle) {
		this.quizztitle = quizztitle != null ? quizztitle.trim() : quizztitle;
	}

	public Glist<CoachingGroup> getGroups() {
		return groups;
	}

	public void setGroups(Glist<CoachingGroup> groups) {
		this.groups = groups;
	}

	public Glist<OtherMessage> getOtherMessages() {
		return otherMessages;
	}

	public void setOtherMessages(Glist<OtherMessage> otherMessages) {
		this.otherMessages = otherMessages;
	}

	/**
	 * True only when the id is non-zero and Utils.isEmpty rejects neither string. For example, id
	 * 0 gives false whatever the texts; id 5 with a message that is only spaces depends on how
	 * Utils.isEmpty treats "" after trimming.
	 */
	public boolean hasQuizz() {
		return getQuizzid() != 0 && !Utils.isEmpty(getQuizzmessage()) && !Utils.isEmpty(getQuizztitle());
	}

}
