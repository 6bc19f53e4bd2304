/*
 * Holds a person's attendance state: earlier sessions, the current session, first name, a duration
 * string, an integer type and a string count value. Every field is set once in the constructor and
 * only read afterwards.
 */
package com.braririx.data.model;

public class Attendance extends DataObject {
	/**
	 * Earlier sessions, in whatever order the caller built the list.
	 */
	private Glist<AttendanceSession> previous;
	private AttendanceSession current;
	private String firstname;
	private String duree;
	private int type;
	private String cptToSign;

	public Attendance(Glist<AttendanceSession> previous, AttendanceSession current, String firstname, String duree,
			int type, String cptToSign) {
		super();
		this.previous = previous;
		this.current = current;
		this.firstname = firstname;
		this.duree = duree;
		this.type = type;
		this.cptToSign = cptToSign;
	}

	public Glist<AttendanceSession> getPrevious() {
		return previous;
	}

	public AttendanceSession getCurrent() {
		return current;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getDuree() {
		return duree;
	}

	public int getType() {
		return type;
	}

	public String getCptToSign() {
		return cptToSign;
	}

}
