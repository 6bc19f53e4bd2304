/*
 * Minimal teacher reference with an id and first name, set once by the constructor. getFirstname
 * returns "" for a null name and otherwise trims it.
 */
package com.braririx.data.model;

public class MoreTeacher extends DataObject {
	private long idprof; // Teacher
	private String firstname; // Teacher
	public MoreTeacher(long idProf, String firstname){
		this.idprof = idProf;
		this.firstname = firstname;
	}

	public long getIdprof() {
		return idprof;
	}

	public String getFirstname() {
		return (firstname==null)?"":firstname.trim();
	}
}
