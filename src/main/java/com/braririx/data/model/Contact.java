/*
 * Pairs a contact id with a display name; both are stored as given, with no trimming or checks.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 *	Contact
 *  Class representing a Contact.
 */
public class Contact extends DataObject {
	private long   contactId;
	private String name;

	public Contact(long contactid, String contactName) {
		this.setContactid(contactid);
		this.setContactName(contactName);
	}

	/**
	 * Cache-backed form: the id stays 0 and the name stays null until the setters run.
	 */
	public Contact(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getContactid() {
		return contactId;
	}

	public void setContactid(long mycontactid) {
		this.contactId = mycontactid;
	}

	public String getContactName() {
		return name;
	}

	public void setContactName(String mycontactName) {
		this.name = mycontactName;
	}
}
