/*
 * A speaker toggle that passes the button state straight to OpenTokSupport.enableSpeakers and
 * swaps between the volume and inactive volume icons.
 */
package com.braririx.ui.videocall.controllbuttons.call;

import android.content.res.Resources;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.opentoksupport.OpenTokSupport;

public class VolumeButton extends CallControllButton {

    public VolumeButton(ImageButton imageButton, TextView imageButtonLabel, OpenTokSupport openTokSupport) {
        super(imageButton, imageButtonLabel, openTokSupport);
        enabledDisabledListener = new EnabledDisabledInterface() {
            @Override
            public void onEnabledDisabled(boolean enabled) {
                // Not inverted: the first click moves the state from true to false and so turns
                // the speakers off.
                muteSpeakers(enabled);
            }
        };
    }

    protected void muteSpeakers(boolean enabled) {
        // Shows a long toast on the application context on every toggle, before the speaker call.
        Toast.makeText(Application.getContext(), "TODO muteSpeakers", Toast.LENGTH_LONG).show();
        openTokSupport.enableSpeakers(enabled);
    }

    @Override
    protected void setDrawbles(Resources resources) {
        enabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_volume);
        // The inactive icon matches the false state, in which the speakers are disabled.
        disabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_volume_inactive);
    }
}
