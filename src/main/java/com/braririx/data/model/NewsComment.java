/*
 * Holds a single comment on a news entry: who sent it, when, its text, its like count and an
 * optional attachment link. It is tied to a cache context through DataObject.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class NewsComment extends DataObject {
	private long commentId;
	private long senderId;
	private long newsFeedId;
	private boolean isContactFavorite;
	private long likesCount;
	private String avatar;
	private String sender;
	private String datePost;
	private String comment;
	private String senderType;
	private String attachmentLink;

	public NewsComment(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getCommentId() {
		return commentId;
	}
	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
	public long getSenderId() {
		return senderId;
	}
	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}
	public long getNewsFeedId() {
		return newsFeedId;
	}
	public void setNewsFeedId(long newsFeedId) {
		this.newsFeedId = newsFeedId;
	}
	public boolean isContactFavorite() {
		return isContactFavorite;
	}
	public void setContactFavorite(boolean isContactFavorite) {
		this.isContactFavorite = isContactFavorite;
	}
	public long getLikesCount() {
		return likesCount;
	}
	public void setLikesCount(long likesCount) {
		this.likesCount = likesCount;
	}
	/**
	 * The avatar field is exposed under the name AvatarLink, so the getter and setter names differ
	 * from the field name.
	 */
	public String getAvatarLink() {
		return avatar;
	}
	public void setAvatarLink(String avatarLink) {
		this.avatar = avatarLink;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	/**
	 * The post date is kept as the raw string it was set with and is never parsed here.
	 */
	public String getDatePost() {
		return datePost;
	}
	public void setDatePost(String datePost) {
		this.datePost = datePost;
	}
	public String getComment() {
		return comment;
	}

	/**
	 * The text is trimmed on the way in, so surrounding whitespace never reaches getComment. The
	 * argument must not be null, because trim is called on it.
	 */
	public void setComment(String comment) {
		this.comment = comment.trim();
	}

	public String getSenderType() {
		return senderType;
	}
	public void setSenderType(String senderType) {
		this.senderType = senderType;
	}
	public String getAttachmentLink() {
		return attachmentLink;
	}
	public void setAttachmentLink(String attachmentLink) {
		this.attachmentLink = attachmentLink;
	}
}
