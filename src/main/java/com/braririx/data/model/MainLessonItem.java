/*
 * Extends GrammarItem with one mutable boolean, mainlessonvalid, which starts false and changes
 * only through its setter. Construction requires an ICacheContext, passed up the chain.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class MainLessonItem extends GrammarItem {

	private boolean mainlessonvalid;

	public MainLessonItem(ICacheContext context) {
		super(context);
	}

	public boolean isMainlessonvalid() {
		return mainlessonvalid;
	}

	public void setMainlessonvalid(boolean mainlessonvalid) {
		this.mainlessonvalid = mainlessonvalid;
	}

}
