/*
 * Stand-in for MPAndroidChart's ValueFormatter (MPAndroidChart is published on JitPack only, which we do not use, so no registry serves it): turns an axis or point value into the text drawn
 * for it. Subclasses override getFormattedValue; this default prints whole numbers without decimals and
 * others with one.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        // MPAndroidChart returns String.valueOf(value), so 3.0; this prints 3.
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.format(Locale.US, "%.1f", value);
    }
}
