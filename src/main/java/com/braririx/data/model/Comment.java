/*
 * Models one posted comment: ids, sender details, post date, destination, text with its original,
 * attachment and counts, kept as plain fields with getters and setters. Beyond storage, it derives
 * two things from those fields. isExpertOrCoach tells whether the sender carries a type.
 * getPseudoFavoriteTo builds a styled sender line for display, adding a favourite icon and a
 * translated label looked up through Support.getText.
 */
package com.braririx.data.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.res.ResourcesCompat;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;

public class Comment extends DataObject {
	private long   commentid;
	private long   senderid;
	private String sendertype;
	private String avatar;
	private String sender;
	/**
	 * Boxed, so it may be null; getPseudoFavoriteTo treats null like false.
	 */
	private Boolean favoritecontact;
	private String datepost;
	private String dest;
	private String comment;
	private String txtoriginal;
	private String attachment;
	private int    commentscount;
	private int    likescount;

	/**
	 * Sets every field directly, with no trimming; the cache context stays unset.
	 */
	public Comment(long   commentid, long   senderid, String sendertype, String avatar, String sender,
			       Boolean favoritecontact, String datepost, String dest, String comment,
				   String txtoriginal, String attachment, int commentscount, int likescount) {
		this.commentid        = commentid;
		this.senderid         = senderid;
		this.sendertype       = sendertype;
		this.avatar           = avatar;
		this.sender           = sender;
		this.favoritecontact  = favoritecontact;
		this.datepost         = datepost;
		this.dest             = dest;
		this.comment          = comment;
		this.txtoriginal      = txtoriginal;
		this.attachment       = attachment;
		this.commentscount    = commentscount;
		this.likescount       = likescount;
	}

	public void setCommentid(long commentid) {
		this.commentid = commentid;
	}

	public long getCommentid() {
		return commentid;
	}
	
	public void setSenderId(long senderid) {
		this.senderid = senderid;
	}

	public long getSenderId() {
		return senderid;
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

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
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
	 * Any non-empty sendertype counts, whatever value it holds. The result is a boxed Boolean that
	 * is never null.
	 */
	public Boolean isExpertOrCoach() {
		return !Utils.isEmpty(sendertype);
	}

	/**
	 * Builds the sender line: the sender name, then a favourite icon if the sender is a favourite
	 * contact, then the translated label and dest when dest is set. ctx must be an Activity,
	 * because the label lookup casts it to one. A null getFavoritecontact() counts as false.
	 */
	public Spannable getPseudoFavoriteTo(Context ctx) {
		Spannable pseudoFavoriteTo;
		String    dest = getDest();
		String    to   = "";

		// With dest "Team" and a label L, to becomes " L Team". With no dest, to stays empty and
		// no label is looked up.
		if (!Utils.isEmpty(dest)) {
			to  += " " + Support.getText((Activity) ctx, "interface.actus_titre49", R.string.empty) + " " + dest;
		}

		if (Boolean.TRUE.equals(getFavoritecontact())) {
			// "###" is a placeholder that the ImageSpan below draws over, so the text still holds
			// those characters but the icon shows in their place. Example: sender "abc" with an
			// empty to gives "abc###", and the span covers indexes 3 to 6, end exclusive.
			String text = getSender() + "###" + to;

			pseudoFavoriteTo = new SpannableString(text);

			Resources res      = ctx.getResources();
			Drawable  drawable = ResourcesCompat.getDrawable(res, R.drawable.ic_fda_favorite, null);
			// An ImageSpan draws nothing sensible unless its drawable has bounds, so the bounds
			// are set to the icon's own size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

			ImageSpan image  = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			// indexOf returns the first "###", so if the sender text itself contains those
			// characters, the icon lands there.
			int       iFirst = text.indexOf("###");

			if (iFirst < text.length()) {
				// With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span,
				// while text inserted at its end does not.
				pseudoFavoriteTo.setSpan(image, iFirst, iFirst+3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

		} else {
			String text  = getSender() + to;
			pseudoFavoriteTo = new SpannableString(text);
		}

		return pseudoFavoriteTo;
	}

	/**
	 * Used for cache-backed instances; all fields keep their Java defaults (0, null) until set.
	 */
	public Comment(ICacheContext cacheContext) {
		super(cacheContext);
	}
}
