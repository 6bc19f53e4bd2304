/*
 * Holds a theme id and name filled through setters after construction. The cache context goes up
 * to DataObject, and selected starts false until setSelected changes it.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 * A specialised vocabulary theme. The selected flag is kept by the selection dialogs.
 */
public class Theme extends DataObject {
	private long themeid;
	private String theme;
	private boolean selected;

	public Theme(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getThemeid() {
		return themeid;
	}

	public void setThemeid(long themeid) {
		this.themeid = themeid;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
