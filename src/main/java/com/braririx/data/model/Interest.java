/*
 * Holds an interest's id and name, set one at a time through the setters after construction.
 */
package com.braririx.data.model;

/**
 * One interest of the user profile.
 */
public class Interest extends DataObject {
	private long id;
	private String name;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
