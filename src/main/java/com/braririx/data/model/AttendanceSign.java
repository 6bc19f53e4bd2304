/*
 * Holds one signature entry: type, date, duration, image reference, an integer signing status and
 * the signature id, all set once by the constructor.
 */
package com.braririx.data.model;

public class AttendanceSign extends DataObject {
	private String type;
	private String date;
	private String duree;
	private String image;
	/**
	 * Kept as the raw integer the caller passes in; no value range is checked here.
	 */
	private int statusSign;
	private int signatureId;

	public AttendanceSign(String type, String date, String duree, String image, int statusSign, int signatureId) {
		super();
		this.type = type;
		this.date = date;
		this.duree = duree;
		this.image = image;
		this.statusSign = statusSign;
		this.signatureId = signatureId;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getDuree() {
		return duree;
	}

	public String getImage() {
		return image;
	}

	public int getStatusSign() {
		return statusSign;
	}

	public int getSignatureId() {
		return signatureId;
	}

}
