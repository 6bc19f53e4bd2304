/*
 * Top node of the MVD content tree: a lesson with a number, title, intro, two int counters (totsub
 * and numsub) and a Glist of MVDSubElement children, which can in turn hold MVDQuestion lists.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class MVDLesson extends DataObject {
	private int numlesson;
	private String titrelesson;
	private String introlesson;
	private int totsub;
	private int numsub;

	private Glist<MVDSubElement> elements;

	/**
	 * Passes the ICacheContext to DataObject and leaves every field at zero or null. The full
	 * constructor sets every field but uses DataObject's no-argument constructor instead.
	 */
	public MVDLesson(ICacheContext context) {
		super(context);
	}

	public MVDLesson(int numlesson, String titrelesson, String introlesson, int totsub, int numsub, Glist<MVDSubElement> elements) {
		this.numlesson = numlesson;
		this.titrelesson = titrelesson;
		this.introlesson = introlesson;
		this.totsub = totsub;
		this.numsub = numsub;

		this.elements = elements;
	}

	public int getNumLesson() {
		return numlesson;
	}

	public String getTitreLesson() {
		return titrelesson;
	}

	public String getIntroLesson() {
		return introlesson;
	}

	public int getTotSub() {
		return totsub;
	}

	public int getNumSub() {
		return numsub;
	}

	public Glist<MVDSubElement> getElements() {
		return elements;
	}
}
