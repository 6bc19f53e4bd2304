/*
 * Holds a user's badge summary: whether any badges exist, the ids of the user's badges as strings,
 * and the full list of Badge objects.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class Badges extends DataObject {

	private boolean hasbadges;
	private String[] mybadges;
	private Glist<Badge> badges;

	public Badges(boolean hasbadges, String[] mybadges, Glist<Badge> badges) {
		super();
		this.hasbadges = hasbadges;
		this.mybadges = mybadges;
		this.badges = badges;
	}

	/**
	 * Leaves hasbadges false and both arrays and lists null.
	 */
	public Badges(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public boolean hasBadges() {
		return hasbadges;
	}

	public String[] getMyBadges() {
		return mybadges;
	}

	public Glist<Badge> getBadges() {
		return badges;
	}

}
