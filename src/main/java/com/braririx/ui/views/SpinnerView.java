/*
 * Inflates a spinner layout into this container and keeps the AnimationDrawable background of the
 * inner view running only while the container itself is VISIBLE.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.braririx.R;

public class SpinnerView extends LinearLayout {

    private AnimationDrawable drawable;

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_spinner, this);
        drawable = (AnimationDrawable) findViewById(R.id.view_spinner).getBackground();
        // Applies the visibility already in effect when construction finishes.
        updateDrawable(getVisibility());
    }

    private void updateDrawable(int visibility) {
        if (drawable != null) {
            // With restart true, becoming visible restarts the animation. INVISIBLE and GONE both
            // stop it.
            drawable.setVisible((visibility == View.VISIBLE), true);
        }
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateDrawable(visibility);
    }
}
