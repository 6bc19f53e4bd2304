/*
 * A TextView that applies a typeface from an asset path, read from the first attribute of its
 * styleable or defaulting to a regular font. The check box and edit text views reuse its static
 * helpers, so all three share one per-path cache, and setBold swaps in the semibold asset.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.debug.Log;

import java.util.HashMap;

public class FontTextView extends TextView {

	/**
	 * Keyed by asset path: a successful load is stored once and reused by every view that asks for
	 * that path.
	 */
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public FontTextView(Context context) {
		super(context);
		setTypefaceCustom(this,"fonts/MyriadPro-Regular.otf");
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFont(this, attrs, 0);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFont(this, attrs, defStyle);
	}

	public static void setupFont(TextView textView, AttributeSet attrs,
			int defStyle) {
		TypedArray a = textView.getContext().obtainStyledAttributes(attrs,
				R.styleable.FontTextView);
		// Attribute index 0 holds the font path; when it is not set this is null, which selects
		// the regular default.
		final String customFont = a.getString(0);
		a.recycle();
		if (customFont == null) {
			setTypefaceCustom(textView,"fonts/MyriadPro-Regular.otf");
		} else {
			if (customFont != null)
				setTypefaceCustom(textView,customFont);
			else
				textView.setTypeface(Typeface.DEFAULT);
		}
	}

	public static void setTypefaceCustom(TextView textView, String path) {
		Typeface typeface = typefaces.get(path);
		if (typeface == null) {
			// Load errors are caught and logged and nothing is cached, so the next call retries
			// and the view keeps its current typeface.
			try {
				typeface = Typeface.createFromAsset(textView.getContext()
						.getAssets(), path);
				typefaces.put(path, typeface);
			} catch (Throwable ex) {
				Log.e("FontTextView ", "FontTextView " + ex);
			}
		}

		if (typeface != null)
			textView.setTypeface(typeface);
	}
	
	public static void setBold(TextView textView) {
		// Bold here means the semibold asset, which is loaded and cached like any other path.
		setTypefaceCustom(textView, "fonts/MyriadPro-Semibold.otf");
	}
	
}
