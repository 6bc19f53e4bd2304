/*
 * Stand-in for MPAndroidChart's XAxis (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): the horizontal axis of a LineChart. Besides the common axis
 * settings it has a granularity (smallest step between two labels) and a position.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels of the x axis go; this stand-in draws them below the chart. */
    public enum XAxisPosition {
        /**
         * MPAndroidChart's enum also has TOP and other positions, and TOP is its default.
         */
        BOTTOM
    }

    private float granularity = 1f;
    private boolean granularityEnabled;

    public void setGranularity(float granularity) {
        // MPAndroidChart also turns granularity on here; this stub leaves the flag as it was.
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    /** BOTTOM is the only position there is, and where LineChart always draws the x labels. */
    public void setPosition(XAxisPosition position) {
    }
}
