/*
 * onMeasure and onLayout run the same walk over the visible children. Each child's width plus its
 * horizontal margins is added to a running x, and when that would pass the content width a new
 * line starts below the tallest child of the previous line. onMeasure turns the walk into the
 * widest line and the sum of line heights. onLayout turns it into child positions using the
 * measured sizes, so it needs onMeasure to have run first. The layout-params overrides make every
 * child carry MarginLayoutParams, which both passes cast to.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right like words in a sentence, starting a new line when the next
 * child does not fit in the remaining width. Child margins are kept, and each line is as tall as
 * its tallest child.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Width available for the lines: the spec size minus horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit everything goes on one line.
        boolean wrap = widthMode != MeasureSpec.UNSPECIFIED;

        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // Each child is measured against the parent's full specs with no width or height used
            // yet, as if it were alone. measureChildWithMargins takes off this view's padding and
            // the child's margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The x > 0 check keeps a child wider than the whole line on a line of its own,
            // instead of starting an empty line first. Example: with maxWidth 300 and children
            // 120, 120 and 100 wide, 120+120=240 fits, but 240+100=340 > 300, so the third child
            // starts line two.
            if (wrap && x > 0 && x + childWidth > maxWidth) {
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += childWidth;
            width = Math.max(width, x);
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The loop never closes the last line, so its height is added here.
        height += lineHeight;

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY spec replace the content size and caps the content size
        // under AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width comes from the bounds given by the parent, not from a measure spec.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Same line breaks as in onMeasure.
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            // Margins move the child inside its slot, while x moves on by the full slot: the width
            // plus both margins.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other params makes addView convert them through
        // generateLayoutParams(ViewGroup.LayoutParams), so the MarginLayoutParams casts in measure
        // and layout succeed.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
