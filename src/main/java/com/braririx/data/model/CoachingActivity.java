/*
 * Holds one coaching activity: its id, a string named ACT and the task attached to it, all set
 * through setters.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class CoachingActivity extends DataObject {

	private long activityId;
	private String ACT;
	private CoachingActivityTask task;

	public CoachingActivity(ICacheContext cacheContext) {
		super(cacheContext);
	}

	/**
	 * Goes through the setters, so ACT is trimmed when not null.
	 */
	public CoachingActivity(long activityId, String ACT, CoachingActivityTask task) {
		super();
		setActivityId(activityId);
		setACT(ACT);
		setTask(task);
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public String getACT() {
		return ACT;
	}

	public void setACT(String ACT) {
		// Nulls stay null; other values are trimmed.
		this.ACT = ACT != null ? ACT.trim() : ACT;
	}

	public CoachingActivityTask getTask() {
		return task;
	}

	public void setTask(CoachingActivityTask task) {
		this.task = task;
	}

}
