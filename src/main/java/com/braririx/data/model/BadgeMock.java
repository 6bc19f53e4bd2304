/*
 * Holds badge display values in public string fields, plus a nested list of further BadgeMock
 * objects. The constructor sets only the list; the string fields are assigned directly by callers.
 */
package com.braririx.data.model;

import java.util.List;

public class BadgeMock extends DataObject {

	public String category;
	public String referenceid;
	public String vColor;
	public String vImage;
	public String vRate;
	public String vStep;
	public String vText;
	public String vTitle;
	public String vTitleLI;
	public String vValue;

	/**
	 * Can be replaced at any time through setBadgeMockList.
	 */
	List<BadgeMock> badgeMockList;

	public List<BadgeMock> getBadgeMockList() {
		return badgeMockList;
	}

	public void setBadgeMockList(List<BadgeMock> badgeMockList) {
		this.badgeMockList = badgeMockList;
	}

	public BadgeMock(List<BadgeMock> badgeMockList) {
		super();
		this.badgeMockList = badgeMockList;
	}

}
