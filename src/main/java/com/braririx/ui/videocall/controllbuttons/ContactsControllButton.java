/*
 * Abstract image button used for the per-contact actions in the video call list. Each constructor
 * calls prepare, which installs one click listener, asks the subclass for its two drawables and
 * applies the enabled state. initButton later supplies the chat user, fragment manager, listener
 * and activity that the subclass actions read. Clicks go to onEnabledClickAction or
 * onDisabledClickAction depending on the current flag, and onEnabled swaps the icon and the flag
 * together.
 */
package com.braririx.ui.videocall.controllbuttons;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentManager;

import com.braririx.data.model.videocall.VideoCallData;
import com.braririx.ui.videocall.UserDataUpdated;
import com.braririx.ui.videocall.VideoCallChatUserItemViewHolder;

public abstract class ContactsControllButton
        extends AppCompatImageButton
        implements VideoCallChatUserItemViewHolder.EnabledDisabledInterface {

    protected VideoCallData.ChatUser chatUser;
    /**
     * Starts true, so every button begins enabled with the enabled icon.
     */
    private boolean isEnabled = true;

    protected FragmentManager fragmentManager;
    protected UserDataUpdated userDataUpdateListener;
    protected Activity activity;

    //Drawables
    protected Drawable enabledGraphics;
    protected Drawable disabledGraphics;

    protected View.OnClickListener onEnabledClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag chooses the handler at click time. The default disabled handler does
            // nothing.
            if(isEnabled)
                onEnabledClickAction(v);
            else
                onDisabledClickAction(v);
        }
    };

    public ContactsControllButton(Context context) {
        super(context);
        prepare();
    }

    public ContactsControllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare();
    }

    public ContactsControllButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepare();
    }

    @Override
    public void initButton(VideoCallData.ChatUser chatUser, FragmentManager fm, UserDataUpdated userDataUpdatedHandler, Activity activity) {
        this.chatUser = chatUser;
        this.fragmentManager = fm;
        this.userDataUpdateListener = userDataUpdatedHandler;
        this.activity = activity;
    }

    @Override
    public void onEnabled(boolean enable) {
        switchGraphics(enable);
        this.isEnabled = enable;
    }

    private void prepare() {
        setOnClickListener(onEnabledClickListener);
        // Runs inside the base constructor, before subclass field initializers and before
        // initButton, so overrides may use resources but not chatUser or subclass fields.
        initializeDrawables();
        onEnabled(isEnabled);
    }

    private void switchGraphics(boolean enable) {
        if(enable)
            this.setImageDrawable(enabledGraphics);
        else
            this.setImageDrawable(disabledGraphics);
    }

    protected boolean isEnabledState(){
        return isEnabled;
    }

    public abstract void onEnabledClickAction(View v);
    public void onDisabledClickAction(View v) {};
    public abstract void initializeDrawables();
}
