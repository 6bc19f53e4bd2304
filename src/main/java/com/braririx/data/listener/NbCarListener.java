/*
 * Shows a live counter as the user types, formatted as current length over the maximum, e.g.
 * "12/140". The text turns red once the length reaches the maximum and stays green below it. Only
 * onTextChanged does any work.
 */
package com.braririx.data.listener;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.braririx.R;
import com.braririx.Utils;
import com.braririx.ui.views.FontTextView;

public class NbCarListener implements TextWatcher {

	private Context mContext;
	FontTextView nbMax;
	int max;

	public NbCarListener(Context ctx, FontTextView nbMax, int max) {
		this.mContext = ctx;
		this.nbMax = nbMax;
		this.max = max;
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = s.length();
		nbMax.setText(String.format("%d/%d", s.length(), max));
		// With max 140, a length of 140 or more picks red and 139 picks green.
		int color = length >= max ? R.color.nb_max_red : R.color.nb_max_green;
		nbMax.setTextColor(Utils.c(mContext, color));
	}

}
