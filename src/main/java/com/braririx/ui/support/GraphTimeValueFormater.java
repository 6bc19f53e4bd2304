/*
 * Labels a chart axis in one of two ways. Type 0 shows the value as minutes through
 * Utils.graphminutesToString. Any other type shows an upper-cased text prefix followed by a number
 * offset by whole pages of total.
 */
package com.braririx.ui.support;

import android.app.Activity;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;

public class GraphTimeValueFormater extends ValueFormatter{
	private Activity act;
	private int type = 0, total = 12, deltaW = 0;

	public GraphTimeValueFormater(Activity activity){
		act = activity;
		type = 0;
	}

	public GraphTimeValueFormater(Activity activity, int type, int total, int deltaW){
		act = activity;
		this.total = total;
		this.type = type;
		this.deltaW = deltaW;
	}

	public void setDeltaW(int deltaW) {
		this.deltaW = deltaW;
	}

	@Override
	public String getFormattedValue(float value) {
		if(type != 0){
			// E.g. value 3, deltaW 2 and total 12 give 3 + 12 = 15; with deltaW 1 there is no
			// offset.
			int test = ((int) value)+(deltaW-1)*total;
			String s = Support.getText(act, "interface.min_sweek", R.string.empty).toUpperCase();

			// A result of 0 shows the prefix alone.
			if(test != 0)return String.format("%s%d", s, test);
			else return s;
		}
		return Utils.graphminutesToString(act,(int)value, false);
	}
}
