/*
 * Holds the app-side form of one news entry, shown in a list: its kind, subject, pictures, flags,
 * counts and the pages under it. Every value is set through setters after construction with a
 * cache context.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class NewsItem extends DataObject{
	/**
	 * News.getContenttype only ever produces Audio or Video, so Mvd has to be set here by other
	 * code.
	 */
	public enum Type{
		Audio,
		Video,
		Mvd
	}

	/**
	 * These flags are primitives that default to false. The boxed Boolean fields in News can be
	 * null, so a null there has to be resolved before it is passed to these setters.
	 */
	private boolean newscontent = false;
	private boolean validate = false;
	private boolean cached;
	private String validateicon;
	private long id;
	private String thumbnailLink;
	private String translated;
	private String subject;
	private String timeToSpendPictureLink;
	private String difficultyPictureLink;
	/**
	 * Stays null until setType is called.
	 */
	private Type type;
	private String category;
	private boolean britishInfoOnly;

	public boolean getNewsContent() {
		return newscontent;
	}

	public String getTranslated() {
		return translated;
	}

	public boolean getValidate() {
		return validate;
	}

	public String getValidateicon() {
		return validateicon;
	}

	public void setNewsContent(boolean newscontent) {
		this.newscontent = newscontent;
	}

	public void setTranslated(String translated) {
		this.translated = translated;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}


	public void setValidateicon(String validateicon) {
		this.validateicon = validateicon;
	}

	public String getCategory() {
		return category;
	}

	public long getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public Type getType() {
		return type;
	}

	public boolean isBritishInfoOnly() {
		return britishInfoOnly;
	}

	public boolean isCached() {
		return cached;
	}

	public String getThumbnailLink() {
		return thumbnailLink;
	}

	public String getTimeToSpendPictureLink() {
		return timeToSpendPictureLink;
	}

	public String getDifficultyPictureLink() {
		return difficultyPictureLink;
	}
	
	public void setBritishInfoOnly(boolean britishInfoOnly) {
		this.britishInfoOnly = britishInfoOnly;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setThumbnailLink(String thumbnailLink) {
		this.thumbnailLink = thumbnailLink;
	}

	public void setTimeToSpendPictureLink(String timeToSpendPictureLink) {
		this.timeToSpendPictureLink = timeToSpendPictureLink;
	}

	public void setDifficultyPictureLink(String difficultyPictureLink) {
		this.difficultyPictureLink = difficultyPictureLink;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public NewsItem(ICacheContext cacheContext) {
		super(cacheContext);
	}
	
	/**
	 * The count fields default to 0, and sub stays null until setSub is called.
	 */
	private int likeCount;
	private int commentCount;
	/**
	 * The pages of this item, held as NewsPage entries.
	 */
	private Glist<NewsPage> sub;

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setSub(Glist<NewsPage> sub) {
		this.sub = sub;
	}

	public Glist<NewsPage> getSub() {
		
		return sub;
	}
}
