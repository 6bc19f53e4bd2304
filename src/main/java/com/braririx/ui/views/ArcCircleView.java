/*
 * Draws a half circle outline with a second arc on top of it, used as a progress gauge whose sweep
 * is set through setArcAngle. The styled attributes give the stroke width and colour, init builds
 * both paints from them, onMeasure sizes a square rectangle inset by half the stroke, and onDraw
 * draws the two arcs.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.braririx.R;
import com.braririx.Utils;

/**
 * Creates a view with an arc (part of a circle).
 */
public class ArcCircleView extends View {
    private RectF circleRect = null;
    private RectF bigCircleRect = null;
    private int measuredDimenson;
    private Paint innerCirclePaint;
    private Paint b2MinigamePaint;
    private float arcAngle = 0;
    private int b2minigameColor;
    /**
     * Stroke width in pixels for the progress arc; the background arc uses half of it.
     */
    private int DELTA = 4;
    private boolean initDone = false;

    public ArcCircleView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ArcCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ArcCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcCircleView, defStyle, 0);
        // index 1: line width, index 0: arc color
        DELTA = (int) a.getDimension(1, DELTA);
        b2minigameColor = R.color.test_section_progress;
        // Holds a colour resource id, not a colour; it is resolved when the progress paint is
        // built.
        b2minigameColor = a.getResourceId(0, b2minigameColor);
        a.recycle();
        // Must run after DELTA and the colour are read, since both paints use them.
        init(context);
    }

    private void init(Context context) {
        this.circleRect = new RectF();
        this.bigCircleRect = new RectF();
        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setColor(Utils.c(this.getContext(), R.color.ta_results_bg_progress));
        innerCirclePaint.setDither(true);
        innerCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        innerCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        innerCirclePaint.setStyle(Paint.Style.STROKE);
        innerCirclePaint.setStrokeWidth(DELTA * 0.5f);

        b2MinigamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        b2MinigamePaint.setDither(true);
        b2MinigamePaint.setStrokeJoin(Paint.Join.ROUND);
        b2MinigamePaint.setStrokeCap(Paint.Cap.ROUND);
        b2MinigamePaint.setColor(Utils.c(this.getContext(), b2minigameColor));
        b2MinigamePaint.setStyle(Paint.Style.STROKE);
        b2MinigamePaint.setStrokeWidth(DELTA);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // Only the width spec sets the size, so the view is always square, with a height equal to
        // its width.
        int h = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        measuredDimenson = h;
        // Insetting by half the stroke keeps the stroke inside the bounds. A 200 px width with
        // DELTA 4 gives a rectangle from 2 to 198.
        circleRect.set(DELTA * 0.5f, DELTA * 0.5f, measuredDimenson - DELTA * 0.5f, measuredDimenson - DELTA * 0.5f);
        bigCircleRect.set(DELTA * 0.5f, DELTA * 0.5f, measuredDimenson - DELTA * 0.5f, measuredDimenson - DELTA * 0.5f);
        setMeasuredDimension(measuredDimenson * 1, measuredDimenson * 1);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (measuredDimenson <= 0) return;

        canvas.save();
        // Starting at 180 degrees and sweeping 180 clockwise draws the top half from left to
        // right.
        canvas.drawArc(circleRect, 180, 180, false, innerCirclePaint);
        // The progress arc starts at the same left point, so 90 reaches the top and 180 fills the
        // half circle.
        canvas.drawArc(bigCircleRect, 180, arcAngle, false, b2MinigamePaint);
        canvas.restore();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float angle) {
        // Only stores the angle, which appears on the next draw.
        this.arcAngle = angle;
    }

}
