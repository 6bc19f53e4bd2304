/*
 * Stand-in for androidx.percentlayout's PercentRelativeLayout (androidx.percentlayout:percentlayout is not
 * served by any registry we can reach). The project only uses it as a layout container (found by id, cast,
 * inflated, given focus and listeners) and sets no percent sizes from code, so this is a plain RelativeLayout.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A plain RelativeLayout: unlike the androidx class, it reads no percent layout attributes, so
 * children get only RelativeLayout sizing.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
