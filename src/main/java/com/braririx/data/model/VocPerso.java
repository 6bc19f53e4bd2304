/*
 * A word and its translation under an id. The cache context is handed up to DataObject, and the
 * three fields stay null or 0 until their setters run.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 * A word of the user's personal vocabulary list with its translation.
 */
public class VocPerso extends DataObject {
	private long id;
	private String word;
	private String translation;

	public VocPerso(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}
}
