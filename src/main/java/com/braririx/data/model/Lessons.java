/*
 * Read-only bundle of a Glist of LessonItem entries with two int counts, onetooneCredits and
 * masterclassCredits, set by the constructor. The fields are package-private, so same-package code
 * can change them directly.
 */
package com.braririx.data.model;

public class Lessons extends DataObject {

	Glist<LessonItem> items;
	
	int onetooneCredits;
	
	int masterclassCredits;
	
	public Lessons(Glist<LessonItem> items, int onetooneCredits, int masterclassCredits){
		this.items = items;
		this.onetooneCredits = onetooneCredits;
		this.masterclassCredits = masterclassCredits;
	}

	public Glist<LessonItem> getItems() {
		return items;
	}

	public int getOnetooneCredits() {
		return onetooneCredits;
	}

	public int getMasterclassCredits() {
		return masterclassCredits;
	}
}
