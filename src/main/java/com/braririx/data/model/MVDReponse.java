/*
 * Leaf of the MVD tree: one answer with a number and text, read-only after construction. The
 * ICacheContext constructor leaves the number 0 and the text null.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class MVDReponse extends DataObject {
	private int numreponse;
	private String textereponse;

	public MVDReponse(ICacheContext context) {
		super(context);
	}

	public MVDReponse(int numreponse, String textereponse) {
		this.numreponse = numreponse;
		this.textereponse = textereponse;
	}

	public int getNumReponse() {
		return numreponse;
	}

	public String getTexteReponse() {
		return textereponse;
	}
}
