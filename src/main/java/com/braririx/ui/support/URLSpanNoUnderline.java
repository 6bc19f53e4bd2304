/*
 * URL span drawn with URLSpan's link styling but without an underline. updateDrawState lets the
 * parent apply its style first, then turns underline off. Parcel support goes through a private
 * constructor and an instance CREATOR, while writeToParcel writes nothing.
 */
package com.braririx.ui.support;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan
{
	public URLSpanNoUnderline(String url)
	{
		super(url);
	}
	
	@Override
	public void updateDrawState(TextPaint ds)
	{
		// The parent call comes first so that turning underline off overrides the underline it
		// sets.
		super.updateDrawState(ds);
		
		ds.setUnderlineText(false);
	}
	
	public final Parcelable.Creator<URLSpanNoUnderline> CREATOR = new Parcelable.Creator<URLSpanNoUnderline>()
	{ 
		@Override
		public URLSpanNoUnderline createFromParcel(Parcel inP)
		{
			return new URLSpanNoUnderline(inP);
		} 
		
		@Override
		public URLSpanNoUnderline[] newArray(int inSize)
		{
			return new URLSpanNoUnderline[inSize];
		} 
	};
	
	private URLSpanNoUnderline(Parcel inP)
	{
		// URLSpan's parcel constructor reads the URL; CREATOR uses this path.
		super(inP);
	}
	
	@Override
	public void writeToParcel(Parcel outP, int inFlags)
	{
		//Do nothing; simply don't place the super.writeToParcel result in the parcel; this URLSpanNoUnderline will never be Parcelable
	}
}
