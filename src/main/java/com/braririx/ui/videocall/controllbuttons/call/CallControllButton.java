/*
 * The base class for call-screen controls. It wraps an ImageButton and its label, and on each
 * click it flips a shared on/off state, swaps the icon and forwards the new state to a subclass
 * listener. Subclasses supply both icons through setDrawbles and must assign
 * enabledDisabledListener in their constructor, which turns the state into an OpenTokSupport
 * action.
 */
package com.braririx.ui.videocall.controllbuttons.call;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braririx.opentoksupport.OpenTokSupport;

public abstract class CallControllButton {

    protected OpenTokSupport openTokSupport;
    protected EnabledDisabledInterface enabledDisabledListener;

    /**
     * Receives the state after each toggle. Each subclass decides what true and false mean.
     */
    public interface EnabledDisabledInterface {
        void onEnabledDisabled(boolean enabled);
    }

    protected Drawable enabledImageButtonDrawable;
    protected Drawable disabledImageButtonDrawable;
    protected ImageButton imageButton;
    protected TextView imageButtonLabel;

    /**
     * Called from this constructor, before the subclass constructor body runs, so it must only
     * fill the two drawable fields.
     */
    protected abstract void setDrawbles(Resources resources);

    public CallControllButton(ImageButton imageButton, TextView imageButtonLabel, OpenTokSupport openTokSupport) {
        this.openTokSupport = openTokSupport;
        this.imageButton = imageButton;
        this.imageButtonLabel = imageButtonLabel;
        // A click on either the icon or the label goes through the same listener, so both toggle
        // the state.
        imageButton.setOnClickListener(onClickListener);
        imageButtonLabel.setOnClickListener(onClickListener);
        setDrawbles(imageButton.getResources());
    }

    /**
     * Starts true, but the icon is not set here, so the first click always moves to false.
     */
    private boolean enabledState = true;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, from the initial true, the first click gives false and shows the
            // disabled icon, and the second gives true again.
            enabledState = !enabledState;
            Drawable drawable = enabledState ? enabledImageButtonDrawable : disabledImageButtonDrawable;
            imageButton.setImageDrawable(drawable);
            // There is no null check, so a subclass must set the listener before the button can be
            // clicked.
            enabledDisabledListener.onEnabledDisabled(enabledState);
        }
    };

}
