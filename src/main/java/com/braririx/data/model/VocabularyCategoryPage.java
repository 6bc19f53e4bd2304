/*
 * The cache context is passed up to DataObject. number starts at 0 and pagevalid at false, so a
 * page reads as not validated until setPagevalid(true) is called.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 * One page of a vocabulary category, and whether the user has validated it.
 */
public class VocabularyCategoryPage extends DataObject {
	private long number;
	private boolean pagevalid;

	public VocabularyCategoryPage(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public boolean isPagevalid() {
		return pagevalid;
	}

	public void setPagevalid(boolean pagevalid) {
		this.pagevalid = pagevalid;
	}
}
