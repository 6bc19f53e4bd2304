/*
 * Extends WebView so a listener hears about every invalidate call, along with the current content
 * height and whether the redraw came through forceInvalidate. forceInvalidate sets the forced
 * flag, each invalidate passes it on, and the next onDraw clears it, so any invalidate between a
 * forced one and the next draw also reports true. The zoom and scale overrides only delegate to
 * WebView.
 */
package com.braririx.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.webkit.WebView;

public class CustomWebView extends WebView {


    /**
     * Null until setOnInvalidate is called; while null, invalidate only requests a redraw.
     */
    private InvalidateListener invalidateListener = null;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean zoomIn() {
        return super.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return super.zoomOut();
    }

    private boolean isForcedInvalidate = false;

    @Override
    public void invalidate() {
        super.invalidate();
        // The listener is called after the redraw has been requested, with the content height
        // WebView reports at that moment, before the draw itself happens.
        if (invalidateListener != null)
            invalidateListener.onWebViewInvalidate(getContentHeight(), isForcedInvalidate);
    }

    public void forceInvalidate() {
        isForcedInvalidate = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clearing the flag after drawing ends the forced window; a second forceInvalidate before
        // this draw just leaves the flag true.
        isForcedInvalidate = false;
    }

    public void setOnInvalidate(InvalidateListener listener) {
        invalidateListener = listener;
    }

    /**
     * Passing null to setOnInvalidate stops these calls.
     */
    public interface InvalidateListener {
        void onWebViewInvalidate(int contentHeight, boolean isForcedInvalidate);
    }

    @Override
    @ViewDebug.ExportedProperty(category = "drawing")
    public float getScaleX() {
        return super.getScaleX();

    }
}
