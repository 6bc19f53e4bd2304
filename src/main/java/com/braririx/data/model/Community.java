/*
 * Holds a community's id, its name and whether the user has it checked, with plain getters and
 * setters. The value constructor fills all three through the setters.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class Community extends DataObject {
	private long    communauteID;
	private String  communauteName;
	private boolean userChecked;

	public Community(long communauteID, String communauteName, boolean userChecked) {
		this.setObjId(communauteID);
		this.setName(communauteName);
		this.setChecked(userChecked);
	}
    public Community(ICacheContext cacheContext) { super(cacheContext); }

	/**
	 * The id accessors use the ObjId names rather than the field name; they read and write the
	 * community id.
	 */
	public long getObjId() {
		return communauteID;
	}

	public void setObjId(long mycommunauteID) {
		this.communauteID = mycommunauteID;
	}

	public String getName() {
		return communauteName;
	}

	public void setName(String mycommunauteName) {
		this.communauteName = mycommunauteName;
	}

	public boolean getChecked() {
		return userChecked;
	}

	public void setChecked(boolean myuserChecked) {
		this.userChecked = myuserChecked;
	}
}
