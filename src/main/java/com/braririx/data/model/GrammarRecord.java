/*
 * Extends LangagueRecord with an ordered list of URLs; getURL() returns the first one, or null
 * when none has been added.
 */
package com.braririx.data.model;

import java.util.ArrayList;
import java.util.List;

public class GrammarRecord extends LangagueRecord {
	private List<String> urls = new ArrayList<String>();

	public List<String> getURLS() {
		return this.urls;
	}

    /*
     * Getters and Setters
     */
	public String getURL() {
		return (urls.size() > 0) ? urls.get(0) : null;
	}

	public void addURL(String url) {
		this.urls.add(url);
	}
}
