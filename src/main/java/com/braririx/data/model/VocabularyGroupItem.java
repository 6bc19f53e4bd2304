/*
 * A group number and title, filled through setters after the cache context has been passed up to
 * DataObject. number is 0 until set.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 * A group of vocabulary categories, identified by its number.
 */
public class VocabularyGroupItem extends DataObject {
	private long number;
	private String title;

	public VocabularyGroupItem(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
