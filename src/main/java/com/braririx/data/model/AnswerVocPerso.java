/*
 * Holds one answer: its number, an integer key and the response text.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class AnswerVocPerso extends DataObject {

	int numresponse;
	int key;
	String response;

	public AnswerVocPerso(int numresponse, int key, String response, ICacheContext cacheContext) {
		this.numresponse = numresponse;
		this.key = key;
		this.response = response;
	}

	/**
	 * Passes the context on to DataObject; the answer fields keep their defaults of 0 and null.
	 */
	public AnswerVocPerso(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public String getResponse() {
		return response;
	}

	public int getNumresponse() {
		return numresponse;
	}

	public int getKey() {
		return key;
	}

}
