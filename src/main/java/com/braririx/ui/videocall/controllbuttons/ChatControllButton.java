/*
 * Image button that invites its chat user to a chat through the application's OpenTokSupport
 * instance. The instance is looked up once in initButton, after the base class has stored the
 * activity, and is reused on every click. When it is missing, a click shows an "ERROR" toast
 * instead.
 */
package com.braririx.ui.videocall.controllbuttons;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.ui.videocall.UserDataUpdated;

public class ChatControllButton extends ContactsControllButton {

    private OpenTokSupport openTokSupport;

    public ChatControllButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatControllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatControllButton(Context context) {
        super(context);
    }

    @Override
    public void initButton(VideoCallData.ChatUser chatUser, FragmentManager fm, UserDataUpdated listener, Activity activity) {
        super.initButton(chatUser,fm,listener,activity);
        // Must follow super.initButton, which sets this.activity; earlier, activity would still be
        // null.
        openTokSupport = ((Application)this.activity.getApplication()).getOpentok();
    }

    @Override
    public void onEnabledClickAction(View v) {
        if (openTokSupport != null){
            // The invitation takes the numeric user id as a string.
            openTokSupport.sendInvitationToChat(Integer.toString(chatUser.getUserId()));
        }
        else{
            Toast.makeText(activity,"ERROR",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void initializeDrawables() {
        enabledGraphics = getResources().getDrawable(R.drawable.ic_chat);
        disabledGraphics = getResources().getDrawable(R.drawable.ic_chat_inactive);
    }
}
