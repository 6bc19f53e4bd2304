/*
 * Image span that surrounds a drawable resource with extra padding and can force its drawn width
 * and height. getSize reserves the image width plus the horizontal padding on both sides, and draw
 * shifts the image right and down by the padding so it sits inside that space.
 */
package com.braririx.ui.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class PaddingableImageSpan extends ImageSpan
{
	private int mExtraPaddingW = 0;
	private int mExtraPaddingH = 0;
	/**
	 * -1, or any value of zero or less, keeps the drawable's own bound for that dimension.
	 */
	private int mHeight = -1;
	private int mWidth = -1;
	
	public PaddingableImageSpan(Context context, int resourceId, int extraPaddingWidth, int extraPaddingHeight, int width, int height)
	{
		super(context, resourceId);
		
		mExtraPaddingW = extraPaddingWidth;
		mExtraPaddingH = extraPaddingHeight;
		
		mWidth = width;
		mHeight = height;
	}
	
	public PaddingableImageSpan(Context context, int resourceId, int extraPaddingWidth, int extraPaddingHeight)
	{
		this(context, resourceId, extraPaddingWidth, extraPaddingHeight, -1, -1);
	}

	@Override
	public Drawable getDrawable()
	{
		Drawable result = null;
		
		result = super.getDrawable();
		
		// Only right and bottom change, so when bounds start at 0,0 a width of 40 gives right =
		// 40, i.e. 40 px wide.
		if(mHeight > 0 || mWidth > 0)
		{
			Rect b = result.getBounds();
			
			if(mHeight > 0)
			{
				b.bottom = mHeight;
			}
			
			if(mWidth > 0)
			{
				b.right = mWidth;
			}
			
			result.setBounds(b);
		}
		
		return result;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, android.graphics.Paint.FontMetricsInt fm)
	{
		// Padding is counted on both sides: a 30 px image with padding 5 reserves 40 px.
		return super.getSize(paint, text, start, end, fm) + 2 * mExtraPaddingW;
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		x += mExtraPaddingW;
		top += mExtraPaddingH;
		// Top and bottom move together, shifting the image down without changing its height; this
		// vertical offset is not added to the reserved size.
		bottom += mExtraPaddingH;
		
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
	}
}
