/*
 * ScrollView whose onInterceptTouchEvent always returns false, so it never takes a gesture away
 * from its children to scroll. The four constructors pass straight through to ScrollView's
 * matching ones, covering creation from code and from XML layouts.
 */
package com.braririx.ui.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TAScroolview extends ScrollView {

    public TAScroolview(Context context) {
        super(context);
    }

    public TAScroolview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TAScroolview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TAScroolview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // Never intercept touch events; children always receive them
        return false;
    }
}
