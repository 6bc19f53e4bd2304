/*
 * Stand-in for MPAndroidChart's YAxis (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): a vertical axis of a LineChart, on the left or the right side.
 * Besides the common axis settings: labels may be forced to an exact count, drawn centred between grid
 * lines, and a line may mark zero.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** The side of the chart an axis belongs to. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency axisDependency;
    private boolean forceLabels;
    private boolean centerAxisLabels;
    private boolean drawZeroLine;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    /**
     * With force, exactly count labels are spread evenly from the minimum to the maximum; without it,
     * about count labels are put on round values.
     */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        forceLabels = force;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /** Draws each label halfway between two grid lines instead of on a grid line. */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /** This stand-in offers no way to add limit lines, so an axis never has any to remove. */
    public void removeAllLimitLines() {
    }

    /** This stand-in offers no way to add limit lines, so there is nothing to put behind or over the data. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }
}
