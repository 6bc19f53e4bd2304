/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): told when a point of the chart gets
 * highlighted (by a tap or from code) and when nothing is highlighted any more.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
