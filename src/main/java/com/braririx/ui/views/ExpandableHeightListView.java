/*
 * Chooses the height measure spec by the expanded flag. When the flag is off, the parent's spec is
 * passed on unchanged. When it is on, the height becomes an AT_MOST spec that is large enough for
 * every row.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, once expanded, measures to the full height of all its rows, so it can sit
 * inside a ScrollView that does the scrolling.
 */
public class ExpandableHeightListView extends ListView {

    private boolean expanded = false;

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Measuring reads the flag, so a new layout pass is requested for the change to show.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest AT_MOST size lets the list measure every row. The top two bits of a
            // measure spec hold the mode, so the size has to fit in the remaining 30 bits.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            // Only the height is freed and the width still follows the parent. Under AT_MOST the
            // ListView sums the heights of its rows, so the measured height covers the whole list.
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
