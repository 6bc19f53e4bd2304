/*
 * Shows a dialog listing the themes held in a Glist as checkboxes and writes each check change
 * straight back into the matching NewsTheme. onCreate sets the title and buttons, clears every
 * theme in multi mode, then builds the rows in fillList. In multi mode a leading "all" checkbox,
 * tagged 1000, drives every other row through setAllState. In single mode idxPrevSelected
 * remembers the checked row, so checking another row unchecks the previous one in both the view
 * and the list.
 */
package com.braririx.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.Glist;
import com.braririx.data.model.NewsTheme;
import com.braririx.ui.views.CBLabeled;
import com.braririx.ui.views.FontCheckBox;

public class SelectThemeDialog extends Dialog {
	
	public Glist<NewsTheme> list;  
	CBLabeled cb;
	
	private Activity activity;
	
	private boolean multiple;
	/**
	 * List index of the checked theme in single mode, or -1 before any theme is checked.
	 */
	private int idxPrevSelected = -1;

	private View.OnClickListener handlerFinish=null;
		
	public SelectThemeDialog(Activity a, Glist<NewsTheme> lst, boolean isMulti) {
		super(a);
		activity = a;
		list=lst;
		multiple = isMulti;
	}

	/**
	 * Default finish action, used when no handler was set before the dialog was created.
	 */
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
		setContentView(R.layout.dialog_select_theme);
		
		((TextView)findViewById(R.id.text_title)).setText(
				Support.getText(activity,"interface.mes_tm_preferees",R.string.empty));
		
		Button bt=(Button)findViewById(R.id.bt_finish);
		bt.setText(Utils.firstUCase(
				Support.getText(activity,"interface.tm_afficher",R.string.button_ok)));
		// handlerFinish is read only here, so setHandlerFinish must be called before the dialog is
		// first shown.
		bt.setOnClickListener(handlerFinish!=null?handlerFinish:clickHandler);
		
		((ImageButton)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
				
		// In multi mode the dialog always opens with every theme unchecked, whatever the list held
		// before.
		if(multiple)fixMultichecked();
		fillList();
	}
		
	public void setHandlerFinish(View.OnClickListener h) {
		handlerFinish=h;
	}

	private void fixMultichecked() {
		for(int i=0;i<list.getList().size();i++)list.getList().get(i).setChecked(false);
	}
	
	private void fillList() {
		final LinearLayout ll = (LinearLayout) this.findViewById(R.id.ctList);
		LinearLayout.LayoutParams params =
		new LinearLayout.LayoutParams(
		android.view.ViewGroup.LayoutParams.MATCH_PARENT,
		android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		if(multiple){//Si multiple affiche la case "All theme"
			FontCheckBox cb=new FontCheckBox(this.getContext());
			cb.setLayoutParams(params);
			cb.setText(Support.getText(activity,"interface.toutes_les_thematiques",R.string.empty));
			// Tag 1000 marks the "all" row; theme rows carry their list index as tag.
			cb.setTag(1000);
			cb.setChecked(false);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
			    @Override  
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
			    	setAllState(isChecked,ll);
			   }  
			});  
			ll.addView(cb);
		}
		for(int i=0;i<list.getList().size();i++){
			final int idx=i;
			NewsTheme nt=list.getList().get(i);
			final FontCheckBox cb=new FontCheckBox(this.getContext());
			cb.setLayoutParams(params);
			cb.setText(nt.getTitle());
			cb.setTag(i);
			cb.setChecked(nt.getChecked());
			// Seeds the single-selection memory from the list, so the first user check can clear
			// the preset one.
			if(!multiple && nt.getChecked())idxPrevSelected=i;
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
			    @Override  
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
			    	updateCheckedforIndex(idx,isChecked,ll);
			   }  
			});  
			ll.addView(cb);
		}
	}
	
	private void setAllState(boolean isChecked,LinearLayout ll) {
		for(int j=0;j<ll.getChildCount();j++) {
			View v=ll.getChildAt(j);
			// In multi mode child 0 is the "all" row, so child j holds list index j-1.
			int index=j-1;
			if((Integer)v.getTag()==Integer.valueOf(1000))continue;
			FontCheckBox cb=(FontCheckBox)v;	
			cb.setChecked(isChecked);
			updateCheckedforIndex(index,isChecked,ll);
		}
	}
	
	private void updateCheckedforIndex(int idx,boolean isChecked,LinearLayout ll) {
		// Negative indices, such as the "all" row's -1 from setAllState, are ignored.
		if(idx<0)return;
		// In single mode there is no "all" row, so the previous list index is also its child index
		// in the layout.
		if(!multiple && idxPrevSelected>=0 && idxPrevSelected!=idx) {
			((FontCheckBox)ll.getChildAt(idxPrevSelected)).setChecked(false);
			list.getList().get(idxPrevSelected).setChecked(false);
		}
		if(!multiple)idxPrevSelected=idx;
		list.getList().get(idx).setChecked(isChecked);		
	}
	
}
