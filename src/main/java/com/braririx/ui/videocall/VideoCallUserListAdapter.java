/*
 * List adapter for chat users that keeps only visible ones: online, not intern, and not in
 * OpenTokSupport's temporary hidden list. Both addItem and setItems apply the same filter, so
 * every stored item passes it when it is added. The support object is fetched once in the
 * constructor.
 */
package com.braririx.ui.videocall;

import android.content.Context;

import com.braririx.Application;
import com.braririx.data.model.videocall.VideoCallData.ChatUser;
import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoCallUserListAdapter extends SimpleListAdapter<ChatUser> {

    OpenTokSupport openTokSupport;

    public VideoCallUserListAdapter(Context context, int layoutResourceId, IViewHolder<ChatUser> viewHolder) {
        super(context, layoutResourceId, viewHolder);
        // May be null; isVisible then skips the hidden-list check.
        openTokSupport = ((Application)context.getApplicationContext()).getOpentok();
    }

    @Override
    public void addItem(ChatUser item) {
        if (isVisible(item)) {
            super.addItem(item);
        }
    }

    /**
     * The hidden-list lookup uses the user id as a decimal string, e.g. id 42 is checked as "42".
     */
    private boolean isVisible(ChatUser user) {
        boolean isUserHidden = false;
        if(openTokSupport != null) {
            isUserHidden = openTokSupport.isUserInTemporaryListOfHiddentUsers(Integer.toString(user.getUserId()));
        }
        return !isUserHidden && user.isOnline() && !user.isIntern();
    }

    private ArrayList<ChatUser> rewriteUserListByVisible(List<ChatUser> items) {
        ArrayList<ChatUser> newList = new ArrayList<ChatUser>();
        for (ChatUser user: items) {
            if (isVisible(user)) {
                newList.add(user);
            }
        }
        return newList;
    }

    /**
     * The caller's list is filtered into a new list and is not changed.
     */
    @Override
    public void setItems(List<ChatUser> items) {
        super.setItems(rewriteUserListByVisible(items));
    }
}
