/*
 * Holds a category id and name, both filled through setters after construction. The cache context
 * given to the constructor goes up to DataObject, and selected starts false.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 * A vocabulary category of a theme. The selected flag is kept by the selection dialogs.
 */
public class Category extends DataObject {
	private long categoryid;
	private String category;
	private boolean selected;

	public Category(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(long categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
