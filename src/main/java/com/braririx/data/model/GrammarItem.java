/*
 * Describes one grammar lesson: its id, title, icon, URL and content type, the id of the news-feed
 * entry it belongs to, and whether it is cached. GrammarFeed looks items up by lesson id.
 * setCached logs each call before storing the value.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;
import com.braririx.debug.Log;

import java.io.Serializable;

/**
 *	GrammarItem
 *  Class representing a Grammar Item.
 */
public class GrammarItem extends DataObject implements Serializable {
	/**
	 * Starts false; only setCached changes it.
	 */
	private boolean    cached;
    private String     lessonicon;
    private long       lessonid;
    private String     lessontitle;
    private String     lessonurl;
    private String     contenttype;
    private long       newsfeedid;

    /**
     * The only constructor, so every item is created with a cache context argument.
     */
    public GrammarItem(ICacheContext cacheContext) { super(cacheContext); }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        // Logs at debug level on every call, including calls that do not change the value.
        Log.d(this, "GrammarItem setCached: " + Boolean.toString(cached));

        this.cached = cached;
    }

    public String getLessonicon() {
        return this.lessonicon;
    }

    public void setLessonicon(String lessonicon) {
        this.lessonicon = lessonicon;
    }

    public long getLessonid() {
        return this.lessonid;
    }

    public void setLessonid(long lessonid) {
        this.lessonid = lessonid;
    }

    public String getLessontitle() {
        return this.lessontitle;
    }

    public void setLessontitle(String lessontitle) {
        this.lessontitle = lessontitle;
    }

    public String getLessonurl() {
        return this.lessonurl;
    }

    public void setLessonurl(String lessonurl) {
        this.lessonurl = lessonurl;
    }

    public String getContentType() {
        return this.contenttype;
    }
    public void setContentType(String contenttype) {
        this.contenttype = contenttype;
    }

    public long getNewsfeedid() { return this.newsfeedid; }
    public void setNewsfeedid(long newsfeedid) {
        this.newsfeedid = newsfeedid;
    }
}
