/*
 * Sets the same typeface on the paint for both measuring and drawing, so the widths computed
 * during layout match the glyphs that are drawn; overriding only one of the two could make text
 * overflow or clip.
 */
package com.braririx.ui.support;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text with the given typeface, e.g. a font loaded from the assets.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan
{
	private final Typeface typeface;

	public CustomTypefaceSpan(Typeface typeface)
	{
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint)
	{
		paint.setTypeface(typeface);
	}
}
