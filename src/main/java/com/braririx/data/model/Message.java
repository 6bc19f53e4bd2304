/*
 * Feed message model carrying ids, sender data, text, an attachment, counts and a PaginatedList of
 * Comment objects, all set by one constructor and editable through setters. Besides accessors, it
 * derives two things: whether sendertype is non-empty, and a Spannable sender line. That line
 * shows an optional favorite icon and an optional localized joining word followed by the
 * destination.
 */
package com.braririx.data.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.res.ResourcesCompat;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;

public class Message extends DataObject {

	private long messageid;
	private long senderid;
	private long newsfeedid;
	private String newstitle;
	private String sendertype;
	private String avatar;
	private String sender;
	/**
	 * Boxed Boolean; getPseudoFavoriteTo unboxes it, so a null value throws NullPointerException
	 * there.
	 */
	private Boolean favoritecontact;
	private String datepost;
	private String dest;
	private String message;
	private String txtoriginal;
	private String attachment;
	private int commentscount;
	private int likescount;

	/**
	 * The constructor stores the reference passed in, so later changes to that list show through
	 * getCommentlist.
	 */
	private PaginatedList<Comment> commentlist;

	public Message(long messageid, long senderid, long newsfeedid, String newstitle, String sendertype, String avatar, String sender, Boolean favoritecontact, String datepost, String dest, String message, String txtoriginal,
			String attachment, int commentscount, int likescount, PaginatedList<Comment> commentlist) {
		this.messageid = messageid;
		this.senderid = senderid;
		this.newsfeedid = newsfeedid;
		this.newstitle = newstitle;
		this.sendertype = sendertype;
		this.avatar = avatar;
		this.sender = sender;
		this.favoritecontact = favoritecontact;
		this.datepost = datepost;
		this.dest = dest;
		this.message = message;
		this.txtoriginal = txtoriginal;
		this.attachment = attachment;
		this.commentscount = commentscount;
		this.likescount = likescount;

		this.commentlist = commentlist;

	}

	public void setMessageId(long messageid) {
		this.messageid = messageid;
	}

	public long getMessageId() {
		return messageid;
	}

	public void setSenderId(long senderid) {
		this.senderid = senderid;
	}

	public long getSenderId() {
		return senderid;
	}

	public void setNewsfeedId(long newsfeedid) {
		this.newsfeedid = newsfeedid;
	}

	public long getNewsfeedId() {
		return newsfeedid;
	}

	public void setNewstitle(String newstitle) {
		this.newstitle = newstitle;
	}

	public String getNewstitle() {
		return newstitle;
	}

	public void setSendertype(String sendertype) {
		this.sendertype = sendertype;
	}

	public String getSendertype() {
		return sendertype;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	public void setFavoritecontact(Boolean favoritecontact) {
		this.favoritecontact = favoritecontact;
	}

	public Boolean getFavoritecontact() {
		return favoritecontact;
	}

	public void setDatepost(String datepost) {
		this.datepost = datepost;
	}

	public String getDatepost() {
		return datepost;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getDest() {
		return dest;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setTxtoriginal(String txtoriginal) {
		this.txtoriginal = txtoriginal;
	}

	public String getTxtoriginal() {
		return txtoriginal;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setCommentscount(int commentscount) {
		this.commentscount = commentscount;
	}

	public int getCommentscount() {
		return commentscount;
	}

	public void setLikescount(int likescount) {
		this.likescount = likescount;
	}

	public int getLikescount() {
		return likescount;
	}

	/**
	 * Returns true when Utils.isEmpty reports sendertype as not empty, whatever its text; the
	 * result is a boxed Boolean.
	 */
	public Boolean isExpertOrCoach() {
		return !Utils.isEmpty(sendertype);
	}

	public PaginatedList<Comment> getCommentlist() {
		return this.commentlist;
	}

	/**
	 * When dest is non-empty, it is rebuilt as a space, a localized word fetched by key through
	 * Support.getText (with R.string.empty as third argument), another space and the name;
	 * otherwise it becomes "". The context is cast to Activity, so any other Context throws
	 * ClassCastException.
	 */
	public Spannable getPseudoFavoriteTo(Context context, boolean useToShowHideFavoriteAction) {
		String dest = getDest();
		if (!Utils.isEmpty(dest))
			dest = " " + Support.getText((Activity) context, "interface.actus_titre49", R.string.empty) + " " + dest;
		else
			dest = "";

		Spannable spannable = null;

		// The icon is added only for a favorite sender when useToShowHideFavoriteAction is false.
		// For example, sender "Ann" with dest "Bob" builds "Ann###" followed by the joining word
		// and "Bob", and the three # characters are drawn as the icon.
		if (getFavoritecontact() && !useToShowHideFavoriteAction) {

			// "###" is a placeholder replaced by the favorite icon
			String toDisplay = getSender() + "###" + dest;
			spannable = new SpannableString(toDisplay);

			Drawable myDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_fda_favorite, null);
			// ImageSpan draws within the drawable's bounds, so without this call the icon would
			// have zero size.
			myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());

			ImageSpan imageSpan = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
			int start = toDisplay.indexOf("###");
			if (start < toDisplay.length()) {
				// The span covers exactly the three placeholder characters, from start to start +
				// 3; INCLUSIVE_EXCLUSIVE makes text inserted at its start join the span.
				spannable.setSpan(imageSpan, start, start + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

		}
		else {
			// Plain path with no span: the sender is followed directly by the dest part, which may
			// be empty.
			String toDisplay = this.getSender() + dest;
			spannable = new SpannableString(toDisplay);
		}

		return spannable;
	}
}
