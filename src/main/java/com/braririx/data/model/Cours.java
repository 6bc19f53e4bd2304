/*
 * Wraps a single course id; the value constructor sets it and leaves the cache context unset.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 *	Cours
 *  Class representing a course.
 */
public class Cours extends DataObject {
	private long idCours;

	public Cours(long coursId) {
		this.setIdCours(coursId);
	}

	public Cours(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getIdCours() {
		return idCours;
	}

	public void setIdCours(long idCours) {
		this.idCours = idCours;
	}
}
