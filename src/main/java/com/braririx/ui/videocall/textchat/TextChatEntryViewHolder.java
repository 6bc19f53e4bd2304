/*
 * Renders one chat message row as the sender login, a separator and the message text, with only
 * the login tinted. The instance built with the constructor serves as a factory: createForView
 * makes a fresh holder per row view and binds its TextView, and update then fills that holder.
 * update only works on holders returned by createForView, because messageTextView is set nowhere
 * else.
 */
package com.braririx.ui.videocall.textchat;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.data.model.videocall.TextMessage;
import com.braririx.ui.support.IViewHolder;

/**
 * Holds a TextMessage entry
 */
public class TextChatEntryViewHolder implements IViewHolder<TextMessage> {

    private TextView messageTextView;
    private Resources resources;
    private final int MINE_MESSAGE_COLOR_RES_ID = R.color.video_call_orange;
    private final int HIS_MESSAGE_COLOR_RES_ID = R.color.blue;
    private final String LOGIN_WITH_MESSAGE_SEPARATOR = " : ";

    public TextChatEntryViewHolder(Resources resources) {
        this.resources = resources;
    }

    @Override
    public IViewHolder<TextMessage> createForView(View view) {
        // Each row gets its own holder, using the resources of the view it is bound to rather than
        // the factory's.
        TextChatEntryViewHolder textChatEntryViewHolder = new TextChatEntryViewHolder(view.getResources());
        textChatEntryViewHolder.messageTextView = (TextView) view.findViewById(R.id.videoCallTextMessageRowTextView);
        return textChatEntryViewHolder;
    }

    @Override
    public void update(TextMessage entry, int position) {
        Spannable coloredMessage = getColoredMessage(entry);
        messageTextView.setText(coloredMessage);
    }

    private Spannable getColoredMessage(TextMessage entry) {
        // Own messages use the orange resource and everyone else's the blue one.
        int colorResourceId = entry.isMine() ? MINE_MESSAGE_COLOR_RES_ID : HIS_MESSAGE_COLOR_RES_ID;
        int orangeColor = resources.getColor(colorResourceId);

        final String loginString = entry.getUserLogin();

        SpannableStringBuilder spanTxt = new SpannableStringBuilder();

        SpannableString loginSpanTxt = new SpannableString(loginString);
        // The span covers only the login; EXCLUSIVE_EXCLUSIVE keeps the appended separator and
        // message uncoloured. For login "ann" and message "hi", the text is "ann : hi" with
        // characters 0 to 3 coloured.
        loginSpanTxt.setSpan(new ForegroundColorSpan(orangeColor), 0, loginString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.append(loginSpanTxt);
        spanTxt.append(LOGIN_WITH_MESSAGE_SEPARATOR);
        spanTxt.append(entry.getMessage());

        return spanTxt;
    }
}
