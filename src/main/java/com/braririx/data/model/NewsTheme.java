/*
 * Id, title and icon are fixed by the constructor. Only checked can change afterwards, through
 * setChecked, so a list of these objects can be toggled in place.
 */
package com.braririx.data.model;

/**
 * A news theme with its icon. The checked flag is the user's selection in the theme dialogs.
 */
public class NewsTheme extends DataObject {
	private long themeid;
	private String title;
	private String img;
	private boolean checked;

	public NewsTheme(long themeid, String title, String img, boolean checked) {
		this.themeid = themeid;
		this.title = title;
		this.img = img;
		this.checked = checked;
	}

	public long getThemeid() {
		return themeid;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
