/*
 * Adapter for the chat message list that leaves row layout and binding to the IViewHolder passed
 * in.
 */
package com.braririx.ui.videocall.textchat;

import android.content.Context;

import com.braririx.data.model.videocall.TextMessage;
import com.braririx.ui.support.IViewHolder;
import com.braririx.ui.support.SimpleListAdapter;

/**
 * List of text messages
 */
public class TextChatListAdapter extends SimpleListAdapter<TextMessage> {
    public TextChatListAdapter(Context context, int resource, IViewHolder<TextMessage> elementViewHolder) {
        super(context, resource, elementViewHolder);
    }
}
