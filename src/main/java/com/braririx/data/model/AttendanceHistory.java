/*
 * Holds an attendance history: first name, a type string, a duration string and the list of
 * signatures. All fields are set once by the constructor and only read afterwards.
 */
package com.braririx.data.model;

public class AttendanceHistory extends DataObject {
	private String firstname;
	private String type;
	private String duree;
	/**
	 * One entry per signature.
	 */
	private Glist<AttendanceSign> list;

	public AttendanceHistory(String firstname, String type, String duree, Glist<AttendanceSign> list) {
		super();
		this.firstname = firstname;
		this.type = type;
		this.duree = duree;
		this.list = list;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getType() {
		return type;
	}

	public String getDuree() {
		return duree;
	}

	public Glist<AttendanceSign> getList() {
		return list;
	}

}
