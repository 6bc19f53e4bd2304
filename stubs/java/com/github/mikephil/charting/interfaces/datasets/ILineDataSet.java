/*
 * Stand-in for MPAndroidChart's ILineDataSet (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): what LineChart reads from a data set to draw it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawValuesEnabled();

    boolean isDrawFilledEnabled();

    int getFillColor();

    /** 0 (transparent) to 255 (opaque). */
    int getFillAlpha();

    /** May be null: the area is then filled down to the bottom of the axis. */
    IFillFormatter getFillFormatter();

    int getHighLightColor();

    /** Highlight line width in dp. */
    float getHighlightLineWidth();

    boolean isHorizontalHighlightIndicatorEnabled();
}
