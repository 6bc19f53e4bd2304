/*
 * Stand-in for the MaterialRefreshLayout library's pull-to-refresh container (com.cjj.materialrefeshlayout is
 * not served by any registry). It holds one scrolling child: pulling it down while it is scrolled to its top
 * moves it down and shows a spinner; letting go past the threshold starts a refresh (listener.onRefresh),
 * and finishRefresh() moves the content back and calls listener.onfinish().
 */
package com.cjj;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout that turns a downward drag of its top-scrolled first child into an offset.
 * The offset moves at half the finger's speed and is capped at twice the threshold. On release,
 * release() either starts a refresh at the threshold or animates back, and dispatchDraw paints one
 * gray arc in the gap. Unlike the library, it reads none of its custom attributes, draws no wave
 * or coloured progress, and offers no load-more.
 */
public class MaterialRefreshLayout extends FrameLayout {
    /** The content follows the finger at half its speed. */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    /** Pull distance that starts a refresh, and where the content rests while refreshing. */
    private final float threshold;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private MaterialRefreshListener listener;
    private ValueAnimator animator;
    private float downY;
    private float offset;
    private float spin;
    private boolean dragging;
    private boolean refreshing;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        threshold = 64 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends the current refresh: the content slides back up and the listener's onfinish() runs. */
    public void finishRefresh() {
        refreshing = false;
        animateOffsetTo(0);
        if (listener != null) listener.onfinish();
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canContentScrollUp() {
        View content = getContent();
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canContentScrollUp()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop && !canContentScrollUp()) {
                    dragging = true;
                    downY = ev.getY();
                    dy = 0;
                }
                if (dragging) setOffset(Math.min(Math.max(0, dy * DRAG_RATE), threshold * 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (offset >= threshold) {
            refreshing = true;
            animateOffsetTo(threshold);
            if (listener != null) listener.onRefresh(this);
        } else {
            animateOffsetTo(0);
        }
    }

    private void setOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) content.setTranslationY(value);
        invalidate();
    }

    private void animateOffsetTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0) return;
        // The spinner sits in the gap opened above the content: while pulling its arc grows with the
        // distance, while refreshing it turns.
        float radius = Math.min(threshold, offset) * 0.25f;
        float cx = getWidth() / 2f;
        float cy = offset / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = refreshing ? 270 : 300 * Math.min(1f, offset / threshold);
        canvas.drawArc(arcBounds, spin - 90, sweep, false, paint);
        if (refreshing) {
            spin = (spin + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
