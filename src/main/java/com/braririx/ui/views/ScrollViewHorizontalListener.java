/*
 * Callback for a ScrollViewHorizontalExt, getting its new and old scroll offsets.
 */
package com.braririx.ui.views;

public interface ScrollViewHorizontalListener {

    void onScrollChanged(ScrollViewHorizontalExt scrollView,
                         int x, int y,

                         int oldX, int oldY);

}
