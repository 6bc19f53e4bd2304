/*
 * Stand-in for MPAndroidChart's common axis settings (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): what LineChart reads to draw an axis - whether
 * it is shown, its labels (count, text color and size, formatter), its grid lines, its axis line and an
 * optional fixed minimum/maximum (NaN while the range follows the data).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {

    private boolean enabled = true;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private int axisLineColor = Color.GRAY;
    private int textColor = Color.BLACK;
    private float textSize = 10f;
    private int labelCount = 6;
    private ValueFormatter valueFormatter = new ValueFormatter();
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        // Kept as given in dp, whereas MPAndroidChart clamps the size to 6..24 and stores pixels,
        // so its getTextSize() returns pixels.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    /** How many labels the axis shows (at least 2). */
    public void setLabelCount(int count) {
        // MPAndroidChart also caps the count at 25; this stub has no upper bound.
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter == null ? new ValueFormatter() : formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Fixes the lowest value of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        // NaN until set here, whereas MPAndroidChart's getter returns the minimum it computed from
        // the data.
        return axisMinimum;
    }

    /** Fixes the highest value of the axis instead of taking it from the data. */
    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
