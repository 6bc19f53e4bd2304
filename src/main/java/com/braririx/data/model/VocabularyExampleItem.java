/*
 * Four text fields, each starting null, are set one by one after construction, and the cache
 * context is handed up to DataObject. special is the only field without a getter.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 * One example of a vocabulary word, with its explanation and translation.
 */
public class VocabularyExampleItem extends DataObject {
	private String explanation;
	private String example;
	private String special;
	private String translation;

	public VocabularyExampleItem(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}
}
