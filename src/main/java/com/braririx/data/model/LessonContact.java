/*
 * Contact entry with a label, description, numeric id, icon and two country strings, all set by
 * the constructor. getFullPhone joins the trimmed country extension and label into one display
 * string, which LessonItem.getPhones reuses.
 */
package com.braririx.data.model;

public class LessonContact extends DataObject {
	private String label;
	private String description;
	private long id;
	private String icon;
	
	private String country_code;
	private String country_ext;
	
	public LessonContact(String label, String description, long id, String icon, String country_code, String country_ext){
		this.label = label;
		this.description = description;
		this.id = id;
		this.icon = icon;
		this.country_code = country_code;
		this.country_ext = country_ext;
	}

	/**
	 * Adds "+", the trimmed extension and a space only when the trimmed extension is non-empty.
	 * For example, extension " 33 " with label "612" gives "+33 612", while extension "" gives
	 * "612". A null extension or label throws NullPointerException.
	 */
	public String getFullPhone() {
		StringBuilder builder = new StringBuilder();
		if (!getCountry_ext().equalsIgnoreCase("")) {
			builder.append("+");
			builder.append(getCountry_ext());
			builder.append(" ");
		}
		builder.append(getLabel());
		return builder.toString();
	}

	/**
	 * Returns the label trimmed, not as stored, so a null label throws here.
	 */
	public String getLabel() {
		return label.trim();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Both country getters trim, so each throws NullPointerException when its field is null.
	 */
	public String getCountry_code() {
		return country_code.trim();
	}
	
	public String getCountry_ext() {
		return country_ext.trim();
	}

}
