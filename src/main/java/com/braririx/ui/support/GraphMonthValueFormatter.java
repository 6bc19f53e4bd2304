/*
 * Formats a chart axis value as a month initial: 12 is the current month and each unit less is one
 * month earlier. Pinning the day to the 2nd keeps month arithmetic from spilling into the next
 * month.
 */
package com.braririx.ui.support;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.braririx.Utils;

import java.util.Calendar;
import java.util.Date;

public class GraphMonthValueFormatter extends ValueFormatter {

	@Override
	public String getFormattedValue(float value) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(Calendar.DAY_OF_MONTH,2);
		//ainsi on ne depasse pas le mois lols !!
		cal.add(Calendar.MONTH,((int)value)-12); // add months
		// E.g. value 9 in May gives February, abbreviated by the locale, capitalised and cut to
		// its first letter.
		return Utils.firstUCase(String.format(Utils.forceLocale(), "%tb",cal)).substring(0,1);
	}
}
