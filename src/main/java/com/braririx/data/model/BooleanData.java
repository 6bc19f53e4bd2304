/*
 * The flag is false until setFlag(true) is called, since no constructor sets it.
 */
package com.braririx.data.model;

/**
 * A single yes/no answer from the server, e.g. whether a contact is a favourite.
 */
public class BooleanData extends DataObject {
	private boolean flag;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
