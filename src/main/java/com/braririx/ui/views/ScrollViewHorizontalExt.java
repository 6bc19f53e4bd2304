/*
 * Debounces onScrollChanged. Every scroll change reposts one shared Runnable on the view. The
 * listener is called only when no further change arrives for END_SCROLL_DELAY ms. The listener may
 * be set, replaced or cleared at any time.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener when a scroll has come to an end, i.e. when the
 * scroll position has stayed unchanged for a short while after moving.
 */
public class ScrollViewHorizontalExt extends HorizontalScrollView {

    public interface OnEndScrollListener {
        void onEndScroll();
    }

    /**
     * How long, in ms, the position must stay still for the scroll to count as ended.
     */
    private static final int END_SCROLL_DELAY = 100;

    private OnEndScrollListener onEndScrollListener;

    private final Runnable endScrollCheck = new Runnable() {
        @Override
        public void run() {
            // The listener is read when the check runs, not when it was posted, so a listener
            // cleared in the meantime is not called.
            if (onEndScrollListener != null)
                onEndScrollListener.onEndScroll();
        }
    };

    public ScrollViewHorizontalExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEndScrollListener(OnEndScrollListener onEndScrollListener) {
        this.onEndScrollListener = onEndScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every move restarts the wait, so the listener runs once, after the last move.
        removeCallbacks(endScrollCheck);
        postDelayed(endScrollCheck, END_SCROLL_DELAY);
    }
}
