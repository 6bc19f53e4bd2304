/*
 * Holds a text and a link for a message, with both trimmed whenever they are set.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class OtherMessage extends DataObject {
	private String txt;
	private String lien;
	
	public OtherMessage(ICacheContext cacheContext) {
		super(cacheContext);
	}
	
	/**
	 * Goes through the setters so the trimming also applies to constructor arguments.
	 */
	public OtherMessage(String txt, String link) {
		setTxt(txt);
		setLink(link);
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		// Null is kept as null, and any other value is trimmed.
		this.txt = txt != null ? txt.trim() : txt;
	}

	public String getLink() {
		return lien;
	}

	public void setLink(String link) {
		this.lien = link != null ? link.trim() : link;
	}
}
