/*
 * Draws a value as a row of dash views: one full-width dash per whole unit and a narrower last
 * dash for the fractional part, optionally tinted from a styled color attribute.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.braririx.R;

public class ProgressIndicatorView extends LinearLayout {

    private int color = 0;

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 holds the color and index 1 the initial value; the -1 default means no value was
        // given, so nothing is drawn until setValue is called.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicatorView);
        color = a.getColor(0, 0);
        float value = a.getFloat(1, -1);
        a.recycle();
        if (value > -1) {
            setValue(value);
        }
    }

    public void setValue(double value) {
        removeAllViews();
        // Example: 2.5 adds three dashes, the last at half width; 0 or a negative value leaves the
        // row empty.
        while (value > 0) {
            DashView view = new DashView(getContext());
            if (value < 1) {
                view.setWidthPercentage(value);
            }
            addView(view);
            value -= 1;
        }
    }


    private class DashView extends LinearLayout {

        private int width;
        private double widthPercentage = 1;

        public DashView(Context context) {
            super(context);

            LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_dash, this);
            // A color of 0 means none was set, so the layout's own bar color stays.
            if (color != 0) {
                View bar = view.getChildAt(0);
                bar.setBackgroundColor(color);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // The width is computed on the first measure only and reused afterwards, so a dash
            // keeps that size even if later passes measure it differently.
            if (width == 0) {
                width = (int) (w * widthPercentage);
            }
            setMeasuredDimension(width, h);
        }

        public void setWidthPercentage(double widthPercentage) {
            this.widthPercentage = widthPercentage;
        }
    }
}
