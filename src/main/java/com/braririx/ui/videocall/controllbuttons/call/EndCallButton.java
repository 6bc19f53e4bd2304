/*
 * An end-call control: every click ends the current OpenTok call, whatever the toggled state. Only
 * its icon alternates between active and inactive.
 */
package com.braririx.ui.videocall.controllbuttons.call;

import android.content.res.Resources;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.opentoksupport.OpenTokSupport;

public class EndCallButton extends CallControllButton {
    public EndCallButton(ImageButton imageButton, TextView imageButtonLabel, OpenTokSupport openTokSupport) {
        super(imageButton, imageButtonLabel, openTokSupport);
        // Ignores the enabled value, so each click, including a repeated one, calls endCall.
        enabledDisabledListener = new EnabledDisabledInterface() {
            @Override
            public void onEnabledDisabled(boolean enabled) {
                endCall();
            }
        };
    }

    @Override
    protected void setDrawbles(Resources resources) {
        enabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_end_call);
        disabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_end_call_inactive);
    }

    private void endCall() {
        // Shows a long toast on the application context before asking OpenTokSupport to end the
        // call.
        Toast.makeText(Application.getContext(), "click button endcall", Toast.LENGTH_LONG).show();
        openTokSupport.endCurrentCall();
    }
}
