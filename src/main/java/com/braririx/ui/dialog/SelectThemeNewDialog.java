/*
 * Shows a styled theme picker with a round icon, a caller-supplied title, and rows of CBLabeled or
 * RadioLabeled, copying each toggle into the NewsTheme list. The force flag, set through
 * forceButton before the dialog is shown, changes how it works. With force set, the finish label
 * becomes "interface.validate", preset checks are kept, and single mode uses radio rows. Closing
 * then restores the indices saved in initValue. Without force, multi mode starts from all
 * unchecked. Single mode hides the finish button and instead clicks it as soon as a row is
 * checked. getSelected reads the list at idxPrevSelected.
 */
package com.braririx.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.Glist;
import com.braririx.data.model.NewsTheme;
import com.braririx.ui.views.CBLabeled;
import com.braririx.ui.views.RadioLabeled;

import java.util.ArrayList;

public class SelectThemeNewDialog extends Dialog {
	
	/**
	 * Display-mode codes; the constructor stores the caller's choice in type_affichage.
	 */
	public static final int SHOW_LABEL = 123;
	public static final int SHOW_VALUE = 124;
	public static final int SHOW_VALUE_AND_LABEL = 125;
	public static final int SHOW_ID_AND_LABEL = 126;
	public static final int SHOW_TEL = 127;
	public static final int SHOW_ID_AND_LABEL_TRAIT = 128;
	
	private ImageAndColor ic;
	public Glist<NewsTheme> list;  
	TextView title;
	private ImageView bt_close;
	private Button bt_finish;
	private Activity activity;
	private boolean multiple;
	private int type_affichage;
	/**
	 * fillList resets this to 0, so getSelected returns the first theme when nothing was checked
	 * in single mode.
	 */
	private int idxPrevSelected = -1;
	private View.OnClickListener handlerFinish=null;
	String titleOfPopup="";
	private boolean force=false;
	/**
	 * List indices that were checked when the rows were built, replayed by the close button in
	 * force mode.
	 */
	private ArrayList<Integer> initValue;
		
	public SelectThemeNewDialog(Activity a, Glist<NewsTheme> lst, boolean isMulti,int typeAff,String titlePopup) {
		super(a);
		activity = a;
		list=lst;
		multiple = isMulti;
		type_affichage=typeAff;
		titleOfPopup=titlePopup;
		initValue=new ArrayList<Integer>();
	}
	
	/**
	 * Must run before the dialog is created, since onCreate and fillList read force only once.
	 */
	public void forceButton(){
		force=true;
	}

	View.OnClickListener clickHandler=new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_option);
		
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		getWindow().setLayout(-1,-2);
	    getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; 
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	    ic=new ImageAndColor(Utils.d(activity,R.drawable.popup_icon_list),Utils.c(activity,R.color.GREEN));
	    ImageView iv=(ImageView)findViewById(R.id.icon);
	    if(iv!=null)roundIcon(iv);
	    
		bt_close =(ImageView) findViewById(R.id.close);
		title=(TextView) findViewById(R.id.title);
		title.setText(titleOfPopup);
				
		bt_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Force mode cancels edits on close: multi mode unchecks everything and re-checks
				// each saved index, and single mode re-selects the saved index.
				if(force){
					if(multiple)setAllState(false,(LinearLayout)findViewById(R.id.ctList));
					for(int idx:initValue){
						if(multiple)updateCheckedforIndex2(idx,true,(LinearLayout)findViewById(R.id.ctList));
						else updateCheckedforIndex(idx,true,(LinearLayout)findViewById(R.id.ctList));
					}
				}
				dismiss();
			}
		});
		
		bt_finish=(Button) findViewById(R.id.bt_finish);
		bt_finish.setText(Utils.firstUCase(
				Support.getText(activity,force?"interface.validate":"interface.tm_afficher",R.string.button_ok)));
		bt_finish.setOnClickListener(handlerFinish!=null?handlerFinish:clickHandler);
		
		// Single mode without force needs no finish button, because checking a row triggers it
		// through performClick.
		if(multiple && !force)fixMultichecked();
		else if(!force) bt_finish.setVisibility(View.GONE);
		
		fillList();
	}
	
	private void roundIcon(ImageView iv) {
		int iw=Utils.percentWidthToPixels(activity.getBaseContext(),15.5);
		int stroke=Utils.percentWidthToPixels(activity.getBaseContext(),1.0);
		GradientDrawable drawable=new GradientDrawable();
		drawable.setColor(ic.getColor());
		// A corner radius of half the size iw turns the background into a circle behind the icon,
		// with a white stroke.
		drawable.setCornerRadius(iw/2);
		drawable.setStroke(stroke,Utils.c(activity.getBaseContext(), R.color.white));
		iv.setBackgroundDrawable(drawable);
		iv.setImageDrawable(ic.getImage());
	}
		
	public void setHandlerFinish(View.OnClickListener h) {
		handlerFinish=h;
	}
	
	public Glist<NewsTheme> getList(){
		return list;
	}
	
	private void fixMultichecked() {
		for(int i=0;i<list.getList().size();i++)list.getList().get(i).setChecked(false);
	}
	
	private String getTextToShow(NewsTheme nt){
		return nt.getTitle();
	}
	
	private void fillList() {
		final LinearLayout ll = (LinearLayout) this.findViewById(R.id.ctList);
		LinearLayout.LayoutParams params =
		new LinearLayout.LayoutParams(
		android.view.ViewGroup.LayoutParams.MATCH_PARENT,
		android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		idxPrevSelected=0;
		if(multiple){//Si multiple affiche la case "All theme"
			final CBLabeled cbAll=new CBLabeled(activity,null,true);
			cbAll.setLayoutParams(params);
			// Every row is given this same params object, so the top margin set here applies to
			// all rows.
			params.topMargin=Utils.dimPx(getContext(),R.dimen._8sdp);
			cbAll.setTag(1000);
			View.OnClickListener clickHandler = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean state=!cbAll.getState();
					setAllState(state,ll);
				}
			};
			cbAll.setupWith(1000,false,Support.getText(activity,"interface.toutes_les_thematiques",R.string.empty),clickHandler);
			ll.addView(cbAll);
		}
		for(int i=0;i<list.getList().size();i++){
			final int idx=i;
			NewsTheme nt=list.getList().get(i);
			final CBLabeled cb;
			if(force && !multiple){
				cb=new RadioLabeled(activity,null);
			}else{
				cb=new CBLabeled(activity,null,true);
			}
			
			cb.setLayoutParams(params);
			if(i==0)params.topMargin=Utils.dimPx(getContext(),R.dimen._8sdp);
			if(nt.getChecked()) {
				// Single mode adopts the checked theme as the current selection; with several
				// checked, the last one wins.
				if(!multiple)idxPrevSelected=i;
				initValue.add(i);
			}
			
			View.OnClickListener clickHandler = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The new state is the opposite of the row's current state, so each click
					// toggles it.
					boolean state=!cb.getState();
					// Only multiple mode has the "all" row before the themes' rows.
					if(multiple)updateCheckedforIndex2(idx,state,ll);
					else updateCheckedforIndex(idx,state,ll);
				}
			};
			cb.setupWith(i,nt.getChecked(),getTextToShow(nt),clickHandler);
			ll.addView(cb);
		}
	}	
	
	private void setAllState(boolean isChecked,LinearLayout ll) {
		for(int j=0;j<ll.getChildCount();j++) {
			View v=ll.getChildAt(j);
			// Child 0 is the "all" row, so child j holds list index j-1.
			int index=j-1;
			if((Integer)v.getTag()==Integer.valueOf(1000))continue;
			// updateCheckedforIndex2 adds the one-row offset back, so the "all" row's -1 is
			// skipped there.
			updateCheckedforIndex2(index,isChecked,ll);
		}
	}
	
	private void setAllStateBis(boolean isChecked,LinearLayout ll) {
		// Starts at child 1 and passes the child index unchanged as the list index.
		for(int j=1;j<ll.getChildCount();j++) {
			View v=ll.getChildAt(j);
			int index=j;
			if((Integer)v.getTag()==Integer.valueOf(1000))continue;
			if(force && !multiple){
				RadioLabeled cb=(RadioLabeled)v;
				cb.setState(isChecked);
			}else{
				CBLabeled cb=(CBLabeled)v;	
				cb.setState(isChecked);
			}
			updateCheckedforIndex(index,isChecked,ll);
		}
	}
	
	/**
	 * Used in single mode, where child index equals list index. With force set it moves the radio
	 * mark and always selects, whatever isChecked is. Otherwise it clears the previous row,
	 * applies isChecked, and on a check finishes the dialog.
	 */
	private void updateCheckedforIndex(int idx,boolean isChecked,LinearLayout ll) {
		if(idx<0)return;
		if(force && !multiple) {
			if(idxPrevSelected>=0) {
				if(idxPrevSelected!=idx){
					((RadioLabeled)ll.getChildAt(idxPrevSelected)).setState(false);
					list.getList().get(idxPrevSelected).setChecked(false);
					idxPrevSelected=idx;
				}
				((RadioLabeled)ll.getChildAt(idx)).setState(true);
				list.getList().get(idx).setChecked(true);
			}
		}else{
			if(!multiple && idxPrevSelected>=0) {
				((CBLabeled)ll.getChildAt(idxPrevSelected)).setState(false);
				list.getList().get(idxPrevSelected).setChecked(false);
				idxPrevSelected=idx;
			}
			((CBLabeled)ll.getChildAt(idx)).setState(isChecked);
			// Guards the list lookup against an index past the list's end.
			if(idx<list.getList().size())list.getList().get(idx).setChecked(isChecked);
			if(!multiple && isChecked)bt_finish.performClick();
		}
	}
	
	private void updateCheckedforIndex2(int idx,boolean isChecked,LinearLayout ll) {
		// Used in multi mode: child idx+1 holds list index idx because the "all" row comes first.
		if(idx<0)return;
		((CBLabeled)ll.getChildAt(idx+1)).setState(isChecked);
		list.getList().get(idx).setChecked(isChecked);		
	}
	
	/**
	 * Throws if the list is empty, because idxPrevSelected is at least 0 once the rows are built.
	 */
	public NewsTheme getSelected(){
		return list.getList().get(idxPrevSelected);
	}
}
