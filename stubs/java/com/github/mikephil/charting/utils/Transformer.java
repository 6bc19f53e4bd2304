/*
 * Stand-in for MPAndroidChart's Transformer (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): maps chart values to pixels for one axis of a LineChart,
 * from the chart's content area and value ranges set by the chart.
 */
package com.github.mikephil.charting.utils;

import android.graphics.PointF;
import android.graphics.RectF;

public class Transformer {

    private final RectF content = new RectF();
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    /** Called by the chart whenever its size, data or axis ranges change. */
    public void prepare(RectF content, float xMin, float xMax, float yMin, float yMax) {
        this.content.set(content);
        this.xMin = xMin;
        this.xRange = xMax - xMin;
        this.yMin = yMin;
        this.yRange = yMax - yMin;
    }

    /** Pixel position, in the chart view, of the point (x, y). */
    public PointF getPixelForValues(float x, float y) {
        // MPAndroidChart's version returns an MPPointD from its matrices; this returns a new
        // PointF.
        return new PointF(content.left + (x - xMin) / xRange * content.width(),
                content.bottom - (y - yMin) / yRange * content.height());
    }
}
