/*
 * A CheckBox that takes its font from FontTextView's static helpers, so it follows the same
 * attribute rules and shares that class's typeface cache.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class FontCheckBox extends CheckBox {
	
	public FontCheckBox(Context context) {
		super(context);
		FontTextView.setTypefaceCustom(this, "fonts/MyriadPro-Regular.otf");
	}

	public FontCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontTextView.setupFont(this, attrs, 0);
	}

	public FontCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontTextView.setupFont(this, attrs, defStyle);
	}
	
}
