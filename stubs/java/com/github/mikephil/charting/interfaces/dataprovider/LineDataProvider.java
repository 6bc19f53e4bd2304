/*
 * Stand-in for MPAndroidChart's LineDataProvider (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): the chart that draws a line data set, handed to
 * an IFillFormatter. The project's fill formatter reads nothing from it.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

/**
 * MPAndroidChart's interface declares methods such as getLineData(); this declares none.
 */
public interface LineDataProvider {
}
