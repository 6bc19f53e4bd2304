/*
 * Holds the target of a coaching task: task id, media type, category, page, subpage and path. The
 * constructor calls each setter, so page and subpage get the same trimming whether set at
 * construction or later.
 */
package com.braririx.data.model;

import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;

public class CoachingActivityTask extends DataObject {

	private long taskId;
	private long typeMedia;
	private long cat;
	private String page;
	private String subpage;
	private String path;

	public CoachingActivityTask(ICacheContext cacheContext) {
		super(cacheContext);
	}

	/**
	 * Routes every argument through its setter, so the trimming rules below also hold for
	 * constructed objects.
	 */
	public CoachingActivityTask(long taskId, long typeMedia, long cat, String page, String subpage, String path) {
		super();
		setTaskId(taskId);
		setTypeMedia(typeMedia);
		setCat(cat);
		setPage(page);
		setSubpage(subpage);
		setPath(path);
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public long getTypeMedia() {
		return typeMedia;
	}

	public void setTypeMedia(long typeMedia) {
		this.typeMedia = typeMedia;
	}

	public long getCat() {
		return cat;
	}

	public void setCat(long cat) {
		this.cat = cat;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		// Trimmed only when Utils.isEmpty reports the value as non-empty; otherwise it is stored
		// exactly as given, null included.
		this.page = !Utils.isEmpty(page) ? page.trim() : page;
	}

	public String getSubpage() {
		return subpage;
	}

	public void setSubpage(String subpage) {
		this.subpage = !Utils.isEmpty(subpage) ? subpage.trim() : subpage;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Stored as given, without the trimming applied to page and subpage.
	 */
	public void setPath(String path) {
		this.path = path;
	}
}
