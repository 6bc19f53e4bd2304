/*
 * Id, label and availability are fixed by the constructor, while from and to change only together
 * through set.
 */
package com.braririx.data.model;

/**
 * A lesson time slot. It travels between screens in Intent extras, as a Serializable DataObject.
 * from and to stay null until set.
 */
public class Slot extends DataObject {
	private int id;
	private String label;
	private int availability;
	private String from;
	private String to;

	public Slot(int id, String label, int availability) {
		this.id = id;
		this.label = label;
		this.availability = availability;
	}

	/**
	 * Sets both bounds at once; passing null for one of them clears that bound.
	 */
	public void set(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * 0 means not available.
	 */
	public int getAvailability() {
		return availability;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
