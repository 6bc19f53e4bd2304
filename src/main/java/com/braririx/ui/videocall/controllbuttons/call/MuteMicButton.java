/*
 * A microphone toggle that maps the button state to OpenTokSupport muting: enabled means the
 * microphone is live and disabled means it is muted.
 */
package com.braririx.ui.videocall.controllbuttons.call;

import android.content.res.Resources;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.opentoksupport.OpenTokSupport;

public class MuteMicButton extends CallControllButton {
    public MuteMicButton(ImageButton imageButton, TextView imageButtonLabel, OpenTokSupport opentok) {
        super(imageButton, imageButtonLabel, opentok);
        enabledDisabledListener = new EnabledDisabledInterface() {
            @Override
            public void onEnabledDisabled(boolean enabled) {
                // The value is inverted, because true here means "mic on". The first click moves
                // the state to false and so calls muteMicrophone(true).
                muteMic(!enabled);
            }
        };
    }

    @Override
    protected void setDrawbles(Resources resources) {
        enabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_microphone);
        disabledImageButtonDrawable = resources.getDrawable(R.drawable.ic_microphone_inactive);
    }

    private void muteMic(boolean muteMic) {
        openTokSupport.muteMicrophone(muteMic);
    }
}
