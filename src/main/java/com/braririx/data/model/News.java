/*
 * Plain data holder for one news entry as it arrives in JSON, with Gson annotations naming the
 * JSON key for each exposed field. Apart from the getters and setters, the only logic is
 * getContenttype, which turns the raw content-type string into a NewsItem.Type.
 */
package com.braririx.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class News {
	private boolean cached;
	@Expose
	@SerializedName("newsfeedid")
	private long newsfeedid;
	/**
	 * These are boxed types, so each stays null when its key is missing from the JSON, unlike the
	 * primitive newsfeedid, which stays 0.
	 */
	@Expose
	@SerializedName("newscontent")
	private Boolean newscontent;
	@Expose
	@SerializedName("contenttype")
	private String contenttype;
	@Expose
	@SerializedName("translated")
	private String translated;
	@Expose
	@SerializedName("subject")
	private String subject;
	@Expose
	@SerializedName("thumbnail")
	private String thumbnail;
	@Expose
	@SerializedName("difficultypicture")
	private String difficultypicture;
	@Expose
	@SerializedName("timetospendpicture")
	private String timetospendpicture;
	@Expose
	@SerializedName("showflagpicture")
	private Boolean showflagpicture;
	@Expose
	@SerializedName("validate")
	private Boolean validate;
	@Expose
	@SerializedName("validateicon")
	private String validateicon;
	@Expose
	@SerializedName("commentscount")
	private Integer commentscount;
	@Expose
	@SerializedName("likescount")
	private Integer likescount;

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public long getNewsfeedid() {
		return newsfeedid;
	}

	public void setNewsfeedid(long newsfeedid) {
		this.newsfeedid = newsfeedid;
	}

	public Boolean getNewscontent() {
		return newscontent;
	}

	public void setNewscontent(Boolean newscontent) {
		this.newscontent = newscontent;
	}

	/**
	 * Compares against "video" ignoring case, and every other value maps to Audio. For example
	 * "VIDEO" gives Video, while "audio" and "mvd" both give Audio, so Type.Mvd is never returned
	 * here. contenttype must be non-null, because equalsIgnoreCase is called on it.
	 */
	public NewsItem.Type getContenttype() {
		return contenttype.equalsIgnoreCase("video") ? NewsItem.Type.Video : NewsItem.Type.Audio;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getTranslated() {
		return translated;
	}

	public void setTranslated(String translated) {
		this.translated = translated;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDifficultypicture() {
		return difficultypicture;
	}

	public void setDifficultypicture(String difficultypicture) {
		this.difficultypicture = difficultypicture;
	}

	public String getTimetospendpicture() {
		return timetospendpicture;
	}

	public void setTimetospendpicture(String timetospendpicture) {
		this.timetospendpicture = timetospendpicture;
	}

	public Boolean getShowflagpicture() {
		return showflagpicture;
	}

	public void setShowflagpicture(Boolean showflagpicture) {
		this.showflagpicture = showflagpicture;
	}

	public Boolean getValidate() {
		return validate;
	}

	public void setValidate(Boolean validate) {
		this.validate = validate;
	}

	public String getValidateicon() {
		return validateicon;
	}

	public void setValidateicon(String validateicon) {
		this.validateicon = validateicon;
	}

	public Integer getCommentscount() {
		return commentscount;
	}

	public void setCommentscount(Integer commentscount) {
		this.commentscount = commentscount;
	}

	public Integer getLikescount() {
		return likescount;
	}

	public void setLikescount(Integer likescount) {
		this.likescount = likescount;
	}
}
