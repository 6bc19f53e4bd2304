/*
 * Holds one page entry under a news item: two page strings, a title and a validation flag.
 */
package com.braririx.data.model;

public class NewsPage extends DataObject {
	private String spage;
	private String page;
	private String title;
	private Boolean validate;
	
	/**
	 * Null strings become "" and other strings are trimmed, so the string getters never return
	 * null. validate is kept as given and may be null.
	 */
	public NewsPage(String spage, String page, String title, Boolean validate) {
		this.spage = spage != null ? spage.trim() : "";
		this.page = page != null ? page.trim() : "";
		this.title = title != null ? title.trim() : "";
		this.validate = validate;
	}
	
	public String getSpage() {
		return spage;
	}
	
	public String getPage() {
		return page;
	}
	
	public String getTitle() {
		return title;
	}
	
	public Boolean getValidate() {
		return validate;
	}
}
