/*
 * Holds one page of comments for a news entry, together with its paging state and the UI texts
 * that go with it. Comments are added through the list that getItems returns and looked up by id
 * with findById.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentFeed extends DataObject{
	/**
	 * getItems returns this same mutable list, so callers fill and change the feed through it
	 * directly.
	 */
	private List<NewsComment> items = new ArrayList<NewsComment>();
	private long newsFeedId;
	/**
	 * The paging fields start at 1 of 1, so a feed that never receives paging data reads as a
	 * single page. The counts start at 0.
	 */
	private int commentsCount = 0;
	private int likesCount = 0;
	private int pagesCount = 1;
	private int currentPage = 1;
	/**
	 * The text fields start as empty strings rather than null, so they can be shown before any
	 * value is set.
	 */
	private String strInvitation = "";
	private String strCommentAlert = "";
	private String strLoadMore = "";
	private String strNextPage = "";
	private String strCommentTitle = "";
	private String strCommentDescription = "";

	public NewsCommentFeed(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public List<NewsComment> getItems() {
		return items;
	}

	/**
	 * Scans the list in order and returns the first comment with a matching id. If ids repeat,
	 * later entries are not reached, and the method returns null when there is no match.
	 */
	public NewsComment findById(long id){
		for(NewsComment item : items){
			if(item.getCommentId() == id){
				return item;
			}
		}

		return null;
	}
	public long getNewsFeedId() {
		return newsFeedId;
	}
	public void setNewsFeedId(long newsFeedId) {
		this.newsFeedId = newsFeedId;
	}
	public int getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}
	public int getLikesCount() {
		return likesCount;
	}
	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public int getPagesCount() {

		return pagesCount;
	}

	public void setPagesCount(int pagesCount) {
		this.pagesCount = pagesCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public String getInvitationText() {
		return strInvitation;
	}

	public void setInvitationText(String invitationText) {
		this.strInvitation = invitationText;
	}

	public String getCommentAlertText() {
		return strCommentAlert;
	}

	public void setCommentAlertText(String commentAlertText) {
		this.strCommentAlert = commentAlertText;
	}


	public String getLoadMoreText() {
		return strLoadMore;
	}

	public void setLoadMoreText(String loadMoreText) {
		this.strLoadMore = loadMoreText;
	}

	public String getNextPage() {
		return strNextPage;
	}

	public void setNextPage(String nextPage) {
		this.strNextPage = nextPage;
	}

	public String getCommentDescription() {
		return strCommentDescription;
	}

	public void setCommentDescription(String commentDescription) {
		this.strCommentDescription = commentDescription;
	}

	public String getCommentTitle() {
		return strCommentTitle;
	}

	public void setCommentTitle(String commentTitle) {
		this.strCommentTitle = commentTitle;
	}

}
