/*
 * Holds a spoken language's title, level and flag, set once in the constructor and returned as
 * stored, with no trimming or null checks.
 */
package com.braririx.data.model;

public class SpokenLanguage extends DataObject {

	private String title;
	private String level;
	private String flag;

	public SpokenLanguage(String _title, String _level, String _flag) {
		title = _title;
		level = _level;
		flag = _flag;
	}

	public String getTitle() {
		return title;
	}

	public String getLevel() {
		return level;
	}

	public String getFlag() {
		return flag;
	}
}
