/*
 * Stand-in for MPAndroidChart's Highlight (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): which point of which data set is highlighted. A highlight
 * built from values has no pixel position (getXPx() is 0); one made by a tap on the chart carries the pixel
 * position of the tapped point.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private float xPx;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public float getXPx() {
        return xPx;
    }

    /** Sets the horizontal pixel position at which the highlighted point is drawn. */
    public void setXPx(float xPx) {
        this.xPx = xPx;
    }
}
