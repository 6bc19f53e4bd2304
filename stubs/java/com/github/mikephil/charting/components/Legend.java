/*
 * Stand-in for MPAndroidChart's Legend (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): when enabled, LineChart draws a colour mark and the label of
 * each labelled data set below the chart.
 */
package com.github.mikephil.charting.components;

/**
 * Only an on/off flag, unlike MPAndroidChart's full Legend.
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
