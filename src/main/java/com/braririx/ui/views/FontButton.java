/*
 * A Button that applies a typeface from an asset path taken from the first attribute of the
 * FontTextView styleable, or a regular default font when none is set. Loaded typefaces go into a
 * static per-path map separate from FontTextView's, so buttons read each path from assets once.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.debug.Log;

import java.util.HashMap;

public class FontButton extends Button {
	/**
	 * Shared by every FontButton and keyed by asset path.
	 */
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public FontButton(Context context) {
		super(context);
		setTypefaceCustom(this,"fonts/MyriadPro-Regular.otf");
	}

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont(this, attrs, 0);
	}

	public FontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont(this, attrs, defStyle);
	}

	public static void setupFont(Button textView, AttributeSet attrs,
			int defStyle) {
		TypedArray a = textView.getContext().obtainStyledAttributes(attrs,
				R.styleable.FontTextView);
		// Attribute index 0 holds the font path; when the attribute is not set this is null, which
		// selects the regular default.
		final String customFont = a.getString(0);
		a.recycle();
		if (customFont == null) {
			setTypefaceCustom(textView, "fonts/MyriadPro-Regular.otf");
		} else {
			if (customFont != null)
				setTypefaceCustom(textView, customFont);
			else
				textView.setTypeface(Typeface.DEFAULT);
		}
	}

	private static void setTypefaceCustom(TextView textView, String path) {
		Typeface typeface = typefaces.get(path);
		// A path that fails to load is logged but not cached, so the next view retries it, and
		// this view keeps its current typeface.
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(textView.getContext()
						.getAssets(), path);
				typefaces.put(path, typeface);
			} catch (Throwable ex) {
				Log.e("FontButton ", "FontButton " + ex);
			}
		}

		if (typeface != null)
			textView.setTypeface(typeface);
	}
}
