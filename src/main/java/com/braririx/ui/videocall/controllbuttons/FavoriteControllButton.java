package com.braririx.ui.videocall.controllbuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.braririx.R;

public class FavoriteControllButton extends ContactsControllButton {
    public FavoriteControllButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FavoriteControllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteControllButton(Context context) {
        super(context);
    }

    @Override
    public void initializeDrawables(){
        enabledGraphics = getResources().getDrawable(R.drawable.ic_star);
        // With a null disabled drawable, disabling the button clears its image instead of showing
        // another icon.
        disabledGraphics = null;
    }

    /**
     * The click does nothing, so a favorite button only shows state.
     */
    @Override
    public void onEnabledClickAction(View v) {

    }
}
