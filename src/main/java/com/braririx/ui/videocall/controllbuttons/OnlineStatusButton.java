/*
 * A contact-panel button whose icon shows whether the user is online (enabled) or offline
 * (disabled); clicking it in the enabled state does nothing.
 */
package com.braririx.ui.videocall.controllbuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.braririx.R;

public class OnlineStatusButton extends ContactsControllButton {

    public OnlineStatusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnlineStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineStatusButton(Context context) {
        super(context);
    }

    @Override
    public void initializeDrawables() {
        // The enabled graphic is the online icon and the disabled graphic is the offline icon.
        enabledGraphics = getResources().getDrawable(R.drawable.ic_online);
        disabledGraphics = getResources().getDrawable(R.drawable.ic_offline);
    }

    @Override
    public void onEnabledClickAction(View v) {
        //do nothing
    }
}
