/*
 * Holds the data of one attendance sheet: two text paragraphs, a date string, a title, from and to
 * strings, two image references, a signature id with a flag for whether it is valid, and two
 * integer tariff ids. Every field is set once by the constructor and only read through its getter.
 */
package com.braririx.data.model;

public class AttendanceSA extends DataObject {
	private String paragraphe1;
	private String dte;
	private String title;
	private String paragraphe2;
	private String from;
	private String to;
	private String imageresp;
	private String myImage;
	private String signatureID;
	/**
	 * Exposed as isSignatureOK(); stored as the constructor receives it and never computed here.
	 */
	private boolean isSignatureOK;
	/**
	 * The two tariff ids are plain ints, so an absent id shows up as whatever value the caller
	 * passed, usually 0.
	 */
	private int lastOffreTELTarifID;
	private int lastOffreTarifID;

	/**
	 * Twelve positional arguments, ten of them Strings; callers must keep this exact order,
	 * because a swapped pair still compiles.
	 */
	public AttendanceSA(String paragraphe1, String dte, String title, String paragraphe2, String from, String to,
			String imageresp, String myImage, String signatureID, boolean isSignatureOK, int lastOffreTELTarifID,
			int lastOffreTarifID) {
		super();
		this.paragraphe1 = paragraphe1;
		this.dte = dte;
		this.title = title;
		this.paragraphe2 = paragraphe2;
		this.from = from;
		this.to = to;
		this.imageresp = imageresp;
		this.myImage = myImage;
		this.signatureID = signatureID;
		this.isSignatureOK = isSignatureOK;
		this.lastOffreTELTarifID = lastOffreTELTarifID;
		this.lastOffreTarifID = lastOffreTarifID;
	}

	public String getParagraphe1() {
		return paragraphe1;
	}

	public String getDte() {
		return dte;
	}

	public String getTitle() {
		return title;
	}

	public String getParagraphe2() {
		return paragraphe2;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getImageresp() {
		return imageresp;
	}

	public String getMyImage() {
		return myImage;
	}

	public String getSignatureID() {
		return signatureID;
	}

	public boolean isSignatureOK() {
		return isSignatureOK;
	}

	public int getLastOffreTELTarifID() {
		return lastOffreTELTarifID;
	}

	public int getLastOffreTarifID() {
		return lastOffreTarifID;
	}

}
