/*
 * createForView wraps an inflated row; update binds one item and its position to it.
 */
package com.braririx.ui.support;

import android.view.View;

public interface IViewHolder<T> {
    IViewHolder<T> createForView(View rowView);
    void update(T item, int position);

}
