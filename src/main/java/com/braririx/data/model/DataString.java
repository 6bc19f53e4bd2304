/*
 * Wraps one String so it can be passed as a DataObject; the value constructor leaves the cache
 * context unset.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 *	DataString
 *  Class wrapping a single String.
 */
public class DataString extends DataObject {

	private String str;

	public DataString(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public DataString(String str) {
		this.str = str;
	}

	public String getStr() {
		return str;
	}
}
