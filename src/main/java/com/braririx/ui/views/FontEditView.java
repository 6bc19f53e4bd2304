/*
 * An EditText whose font comes from FontTextView's static helpers, sharing that class's attribute
 * handling and per-path typeface cache.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FontEditView extends EditText {

	public FontEditView(Context context) {
		super(context);
		FontTextView.setTypefaceCustom(this,"fonts/MyriadPro-Regular.otf");
	}

	public FontEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontTextView.setupFont(this, attrs, 0);
	}

	public FontEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontTextView.setupFont(this, attrs, defStyle);
	}
}
