/*
 * The map is created empty with the object and filled in place through getMap, so a key missing
 * from it makes get return null rather than fail.
 */
package com.braririx.data.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The interface texts of one language, keyed by their variable name ("interface.*").
 */
public class TranslationData extends DataObject {
	private String language;
	private HashMap<String, String> map = new HashMap<>();

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getMap() {
		return map;
	}
}
