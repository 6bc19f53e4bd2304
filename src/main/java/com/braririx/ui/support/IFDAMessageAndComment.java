/*
 * Callbacks a host implements so FDAMessage views can open comment entry, request an image, post a
 * comment, refresh after posting and read the community and contact lists.
 */
package com.braririx.ui.support;

import com.braririx.data.model.Community;
import com.braririx.data.model.Contact;
import com.braririx.data.model.Glist;
import com.braririx.ui.views.FDAMessage;

public interface IFDAMessageAndComment {
	void showAddComment(FDAMessage m);
	void askImageForMessage(FDAMessage m);
	void postCommentForMessage(FDAMessage m);
	void refreshAfterPostMessage();
	Glist<Community> getCommunities();
	Glist<Contact> getContacts();
}
