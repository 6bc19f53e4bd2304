/*
 * Holds a handle view and a content view found by ids given as layout attributes, and lets a tap
 * on the handle animate the content's height between a collapsed height and its full measured
 * height. The constructor reads the ids, the collapsed height and the animation duration.
 * onFinishInflate finds both children, sets the content to the collapsed height and wires the
 * click handler. Each onMeasure re-measures the content's full height and hides the handle when
 * the content is shorter than the collapsed height. PanelToggler flips the expanded state and
 * notifies the OnExpandListener, and ExpandAnimation rewrites the content's layout height on every
 * frame.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.braririx.R;
import com.braririx.debug.Log;

public class ExpandablePanel extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(View handle, View content);

        void onCollapse(View handle, View content);
    }

    private View mHandle;
    private View mContent;

    /**
     * The state the next toggle moves away from; it flips as soon as the animation starts, not
     * when it ends.
     */
    private boolean mExpanded = false;
    private int mCollapsedHeight = 0;
    /**
     * Full content height from the latest onMeasure; it is both the expand target and the collapse
     * start.
     */
    private int mContentHeight = 0;
    private int mAnimationDuration = 0;
    /**
     * Starts as a no-op listener because toggle calls it without a null check, so it must stay
     * non-null.
     */
    private OnExpandListener mListener = new DefaultOnExpandListener();

    private final int mHandleId;
    private final int mContentId;

    /**
     * Created in onFinishInflate, so callToggle needs inflation to have finished first.
     */
    private PanelToggler panelToggler;

    private class DefaultOnExpandListener implements OnExpandListener {

        @Override
        public void onCollapse(View handle, View content) {

        }

        @Override
        public void onExpand(View handle, View content) {

        }
    }

    public ExpandablePanel(Context context) {
        this(context, null);
    }

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pull content from the associated attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0);
        // Values are read by styleable index. Duration falls back to 500 ms and collapsed height
        // to 0 when the attribute is missing.
        mCollapsedHeight = (int) a.getDimension(1, 0.0F);
        mAnimationDuration = a.getInteger(0, 500);
        mHandleId = a.getResourceId(3, 0);
        // Both ids are needed because onFinishInflate looks the children up by them. A 0 id fails
        // here with IllegalArgumentException rather than later.
        if (mHandleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }
        mContentId = a.getResourceId(2, 0);
        if (mContentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }

        // Recycling releases the TypedArray, so no reads may follow it.
        a.recycle();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the value; the content changes size at the next invalidateExpanding or toggle.
     */
    public void setCollapsedHeight(int collapsedHeight) {
        mCollapsedHeight = collapsedHeight;
    }

    public void setAnimationDuration(int duration) {
        mAnimationDuration = duration;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(this.getClass().toString(), "ExpandablePanel onFinishInflate");
        mHandle = findViewById(mHandleId);
        if (mHandle == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an" + " existing child.");
        }

        mContent = findViewById(mContentId);
        if (mContent == null) {
            throw new IllegalArgumentException("The content attribute must refer to an" + " existing child.");
        }
        // Starts the content at the collapsed height, matching mExpanded being false.
        changeHeightOfContent();

        panelToggler = new PanelToggler();
        mHandle.setOnClickListener(panelToggler);
    }

    private void changeHeightOfContent() {
        Log.d(this.getClass().toString(), "ExpandablePanel changeHeightOfContent()");

        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        params.height = mCollapsedHeight;
        mContent.setLayoutParams(params);
    }

    /**
     * Redraws both views and reapplies the current collapsed height to the content, for example
     * after setCollapsedHeight, without changing mExpanded.
     */
    public void invalidateExpanding() {
        Log.d(this.getClass().toString(), "ExpandablePanel invalidateExpanding()");
        if (mContent != null) mContent.invalidate();
        this.invalidate();
        changeHeightOfContent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(this.getClass().toString(), "ExpandablePanel onMeasure");
        //calculate the full height available for the content
        mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        mContentHeight = mContent.getMeasuredHeight();
        Log.v("cHeight", mContentHeight + "");
        Log.v("cCollapseHeight", mCollapsedHeight + "");
        Log.d(this.getClass().toString(), "ExpandablePanel onMeasure cHeight" + mContentHeight);
        Log.d(this.getClass().toString(), "ExpandablePanel onMeasure cCollapseHeight" + mCollapsedHeight);
        // Example: content of 120 px with a collapsed height of 200 px fits entirely, so the
        // handle is hidden; at 300 px the handle stays visible, and equal heights also keep it
        // visible.
        if (mContentHeight < mCollapsedHeight) {
            mHandle.setVisibility(GONE);
        } else {
            mHandle.setVisibility(VISIBLE);
        }
        // The parent measure runs after the visibility change, so a gone handle takes no space in
        // this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class PanelToggler implements OnClickListener {
        @Override
        public void onClick(View view) {
            toggle();
        }

        public void toggle() {
            Animation expandAnimation;
            // Example: with collapsed 100 and content 400, the first tap animates 100 to 400 and
            // the next animates 400 to 100. The listener fires when the animation starts, not when
            // it ends.
            if (mExpanded) {
                expandAnimation = new ExpandAnimation(mContentHeight, mCollapsedHeight);
                mListener.onCollapse(mHandle, mContent);
            } else {
                expandAnimation = new ExpandAnimation(mCollapsedHeight, mContentHeight);
                mListener.onExpand(mHandle, mContent);
            }

            expandAnimation.setDuration(mAnimationDuration);
            // startAnimation replaces any running animation, so a tap mid-animation starts the new
            // one from its full start height rather than the current frame height.
            mContent.startAnimation(expandAnimation);
            mExpanded = !mExpanded;
        }
    }

    public void callToggle() {
        panelToggler.toggle();
    }

    private class ExpandAnimation extends Animation {
        private final int mStartHeight;
        private final int mDeltaHeight;

        public ExpandAnimation(int startHeight, int endHeight) {
            mStartHeight = startHeight;
            // The delta is negative when collapsing. Each frame sets start + delta ×
            // interpolatedTime, so going from 100 to 400 at time 0.5 gives 250.
            mDeltaHeight = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams layoutParams = mContent.getLayoutParams();
            layoutParams.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
            mContent.setLayoutParams(layoutParams);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework the animation changes layout bounds, since it resizes the
            // content instead of only redrawing it.
            return true;
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

}
