/*
 * Image button that opens VideoCallUserDetailsDialogFragment for its chat user, using the fragment
 * manager given to initButton. The same icon is used for the enabled and disabled states, so
 * toggling state does not change its look.
 */
package com.braririx.ui.videocall.controllbuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.braririx.R;
import com.braririx.ui.videocall.VideoCallUserDetailsDialogFragment;

public class ContactDetailsControllButton extends ContactsControllButton {

    private static final String USER_DETAILS_FRAGMENT_TAG = "uDetails";

    public ContactDetailsControllButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContactDetailsControllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactDetailsControllButton(Context context) {
        super(context);
    }

    @Override
    public void onEnabledClickAction(View v) {
        VideoCallUserDetailsDialogFragment details = VideoCallUserDetailsDialogFragment.newInstance(chatUser.getUserId());
        // The dialog is shown under the tag "uDetails"; fragmentManager is null until initButton
        // runs.
        details.show(fragmentManager,USER_DETAILS_FRAGMENT_TAG);
    }

    @Override
    public void initializeDrawables() {
        enabledGraphics = getResources().getDrawable(R.drawable.ic_user_info);
        disabledGraphics = getResources().getDrawable(R.drawable.ic_user_info);
    }
}
