/*
 * A webcam toggle that passes the button state to OpenTokSupport.enableWebcam and swaps between
 * the active and inactive webcam icons.
 */
package com.braririx.ui.videocall.controllbuttons.call;

import android.content.res.Resources;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.opentoksupport.OpenTokSupport;

public class WebcamButton extends CallControllButton {

    public WebcamButton(ImageButton imageButton, TextView imageButtonLabel, OpenTokSupport opentok) {
        super(imageButton, imageButtonLabel, opentok);
        enabledDisabledListener = new EnabledDisabledInterface() {
            @Override
            public void onEnabledDisabled(boolean enabled) {
                // The first click moves the state from true to false, so it calls
                // enableWebcam(false) and shows the inactive icon.
                enableWebcam(enabled);
            }
        };
    }

    @Override
    protected void setDrawbles(Resources resources) {
        enabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_webcam);
        disabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_webcam_inactive);
    }

    protected void enableWebcam(boolean enable) {
        // Called only from the listener above, which gives this method the state after the toggle.
        openTokSupport.enableWebcam(enable);
    }
}
