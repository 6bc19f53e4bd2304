/*
 * A ScrollView that caps its measured height at maxHeight, which -1 turns off. Only the
 * two-argument constructor reads it from the ScrollViewWithMaxHeight styled attribute; otherwise
 * setMaxHeight sets it.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.braririx.R;

public class ScrollViewWithMaxHeight extends ScrollView {

    public static int WITHOUT_MAX_HEIGHT_VALUE = -1;

    private int maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.ScrollViewWithMaxHeight,0, 0);
        try {
            // Index 0 of the styleable; a missing attribute gives -1, so no cap.
            int maxHeight = (int) typedArray.getDimension(0, WITHOUT_MAX_HEIGHT_VALUE);
            setMaxHeight(maxHeight);
        } finally {
            typedArray.recycle();
        }
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Set max height
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // E.g. the parent offers 800 px and maxHeight is 500: height becomes 500.
            if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE && height > maxHeight) {
                height = maxHeight;
            }
            // When a cap is set or the parent gives a bound, the spec becomes AT_MOST height. The
            // layout params height is overwritten to match.
            if (maxHeight != WITHOUT_MAX_HEIGHT_VALUE
                    || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                // An exception here, such as from missing layout params, is swallowed, and finally
                // still measures with the spec as far as it was rewritten.
                getLayoutParams().height = height;
            }
        }
        catch (Exception ex) {

        }
        finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /*
     * Setter
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
