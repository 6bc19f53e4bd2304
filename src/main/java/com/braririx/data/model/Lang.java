/*
 * Immutable holder of four strings (accent, presentation, title and lang) set once by the
 * constructor. It has no setters, so a changed value needs a new Lang.
 */
package com.braririx.data.model;

public class Lang extends DataObject {

	private String accent;
	private String presentation;
	private String title;
	private String lang;

	public Lang(String accent, String presentation, String title, String lang) {
		this.accent = accent;
		this.presentation = presentation;
		this.title = title;
		this.lang = lang;
	}

	public String getAccent() {
		return accent;
	}

	public String getPresentation() {
		return presentation;
	}

	public String getTitle() {
		return title;
	}

	public String getLang() {
		return lang;
	}
}
