/*
 * Check-box row: the cb image shows the state, lbl holds the text, and line takes the clicks.
 * Clicking does not toggle anything by itself; the listener given to setupWith must call setState.
 * The theme-dialog constructor switches to radio images and a highlighted background for the
 * checked row.
 */
package com.braririx.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braririx.R;
import com.braririx.Utils;

public class CBLabeled extends LinearLayout {

	protected ImageView cb;
	protected FontTextView lbl;
	protected LinearLayout line;
	protected boolean checked = false;
	boolean isFromThemeDialog = false;
	protected Context ctx;

	public CBLabeled(Context cnt, AttributeSet attrs) {
		
		super(cnt, attrs);
		ctx = cnt;
		LayoutInflater inflater = LayoutInflater.from(cnt);
		inflater.inflate(R.layout.view_cblabeled, this);
		
		bindUI();
	}

	public CBLabeled(Context cnt, AttributeSet attrs, boolean isFromThemeDialog) {

		super(cnt, attrs);
		ctx = cnt;
		this.isFromThemeDialog = isFromThemeDialog;
		LayoutInflater inflater = LayoutInflater.from(cnt);
		inflater.inflate(R.layout.view_cblabeled, this);

		bindUI();
	}
	private void bindUI() {
		
		line = (LinearLayout)findViewById(R.id.line);
		cb = (ImageView)findViewById(R.id.cb);
		lbl = (FontTextView)findViewById(R.id.lbl);
	}
	
	/**
	 * The tag is stored on cb, the text is set only if lbl exists, and the listener goes on the
	 * whole row.
	 */
	public void setupWith(int tag, boolean initialState, final String txt, final View.OnClickListener lst) {
		
		if(lbl!=null){
			lbl.setText(txt);
		}
		cb.setTag(tag);
		setState(initialState);
		line.setOnClickListener(lst);
	}
	
	public boolean getState() {
		return checked;
	}
	
	public void setState(boolean isChecked) {
		
		// Without cb the call returns before checked changes, so getState keeps the old value.
		if(cb==null)return;
		checked = isChecked;
		// In theme-dialog mode, a checked row gets BG_GREY and an unchecked row gets WHITE in
		// addition to the radio images.
		if(isFromThemeDialog){
			cb.setImageDrawable( Utils.d(ctx, isChecked ? R.drawable.checked_radio_new : R.drawable.unchecked_radio_new) );
			if(checked) {
				line.setBackgroundColor(getResources().getColor(R.color.BG_GREY));
			}else{
				line.setBackgroundColor(getResources().getColor(R.color.WHITE));
			}
		}else {
			cb.setImageDrawable(Utils.d(ctx, isChecked ? R.drawable.login_cb : R.drawable.login_cbu));
		}
	}
	
}
