/*
 * Both fields start null and are filled through the setters after construction.
 */
package com.braririx.data.model;

/**
 * A language given by its code and its label.
 */
public class Language extends DataObject {
	private String code;
	private String lib;

	public void setCode(String code) {
		this.code = code;
	}

	public void setLib(String lib) {
		this.lib = lib;
	}
}
