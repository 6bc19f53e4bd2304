/*
 * Subclasses inherit the id and its accessors; the id stays 0 until set.
 */
package com.braririx.data.model;

/**
 * Base of the grammar and vocabulary records of a news item, found by their id.
 */
public class LangagueRecord extends DataObject {
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
