/*
 * Holds one attendance session: its id, an integer validity value, a type string and a date
 * string.
 */
package com.braririx.data.model;

public class AttendanceSession extends DataObject {
	private int valide;

	private String type;
	private String date;
	private int id;

	/**
	 * The id comes first here although it is declared last among the fields.
	 */
	public AttendanceSession(int id, int valide, String type, String date) {
		super();
		this.valide = valide;
		this.type = type;
		this.date = date;
		this.id = id;
	}

	public int getValide() {
		return valide;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

}
