/*
 * Stand-in for MPAndroidChart's LineData (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): the data sets a LineChart shows, with their common bounds
 * (computed when it is made and again on notifyDataChanged()).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;
    private float xMin, xMax, yMin, yMax;
    private boolean hasEntries;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Null when there is no data set at that index. */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** Computes the common bounds of the data sets again, from the bounds each data set holds. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        hasEntries = false;
        for (ILineDataSet set : dataSets) {
            if (set.getEntryCount() == 0) continue;
            hasEntries = true;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (!hasEntries) {
            xMin = xMax = yMin = yMax = 0;
        }
    }

    /** False while no data set holds an entry. */
    public boolean hasEntries() {
        return hasEntries;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
