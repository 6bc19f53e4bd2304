/*
 * Stand-in for MPAndroidChart's IFillFormatter (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): gives the y value down (or up) to which the area
 * under a filled line is painted.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface IFillFormatter {

    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
