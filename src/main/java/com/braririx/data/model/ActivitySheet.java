/*
 * Holds one activity sheet: id, title, objective, image and time, plus an optional parent id and
 * parent title that are set later through setters.
 */
package com.braririx.data.model;

public class ActivitySheet extends DataObject {

	private long id;
	private String title;
	private String objective;
	private String image;
	private String time;

	/**
	 * Not set by the constructor; they stay 0 and null until setParentId and setParentTitle are
	 * called.
	 */
	long parentId;
	String parentTitle;

	public ActivitySheet(long id, String title, String objective, String image, String time) {
		super();
		this.id = id;
		this.title = title;
		this.objective = objective;
		this.image = image;
		this.time = time;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		// Each string getter trims on every call, so the constructor must receive non-null values
		// or these getters throw NullPointerException.
		return title.trim();
	}

	public String getObjective() {
		return objective.trim();
	}

	public String getImage() {
		return image.trim();
	}

	public String getTime() {
		return time.trim();
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getParentTitle() {
		return parentTitle;
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

}
