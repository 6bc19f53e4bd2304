/*
 * Holds one badge: its title, progress, current and next level labels, and one icon reference per
 * level. It can also be created bound only to a cache context.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class Badge extends DataObject {

	private String title;
	/**
	 * Stored as a double exactly as given; its scale is not checked here.
	 */
	private double progress;
	private String current_lvl;
	private String next_lvl;
	private String[] pictos_lvl;

	public Badge(String title, double progress, String current_lvl, String next_lvl, String[] pictos_lvl) {
		super();
		this.title = title;
		this.progress = progress;
		this.current_lvl = current_lvl;
		this.next_lvl = next_lvl;
		this.pictos_lvl = pictos_lvl;
	}

	/**
	 * Leaves every badge field at its default (null or 0.0).
	 */
	public Badge(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public String getTitle() {
		return title;
	}

	public double getProgress() {
		return progress;
	}

	public String getCurrentLvl() {
		return current_lvl;
	}

	public String getNextLvl() {
		return next_lvl;
	}

	/**
	 * Returns the array itself, so changes the caller makes show up in this badge.
	 */
	public String[] getPictos() {
		return pictos_lvl;
	}

}
