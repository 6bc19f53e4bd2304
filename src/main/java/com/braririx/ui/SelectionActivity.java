/*
 * Shows selectable items, received as a parcelable list in the launching intent, as toggle buttons
 * that wrap across rows, and returns the list with its selection state on validation. Buttons are
 * added one at a time. After the scroll view's first layout gives the available width, add appends
 * a button to the last row and waits for that row's next layout pass. If the row has reached the
 * width, the button moves to a new row before the next item is added. An empty list closes the
 * screen through onBackPressed.
 */
package com.braririx.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.Glist;
import com.braririx.data.model.SelectableItem;
import com.braririx.data.model.ValuesMap;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.views.FontButton;

import java.util.ArrayList;

public class SelectionActivity extends BaseActivity<ValuesMap> {
	/**
	 * These are instance values compared with the EXTRA_DISPLAY extra; label mode is used when the
	 * extra is absent.
	 */
	public int DISPLAY_MODE_LABEL = 1;
	public int DISPLAY_MODE_VALUE = 2;
	
	private ScrollView sv;

	public static String EXTRA_DATAS_LIST = "datas";
	public static String EXTRA_RESULT = "result"; 
	public static String EXTRA_TITLE = "title";
	public static String EXTRA_DISPLAY = "display";
	public static final int SELECTION_INTERESTS = 252;

	Glist<SelectableItem> datas;


	private LinearLayout container;

	private int displayMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_selection);

		Bundle infos = getIntent().getExtras();			

		datas = new Glist<SelectableItem>();
		ArrayList<SelectableItem> list = infos.getParcelableArrayList(EXTRA_DATAS_LIST);
		datas.setList(list);

		setTitle(getIntent().getExtras().getString(EXTRA_TITLE));

		this.displayMode = getIntent().getExtras().getInt(EXTRA_DISPLAY, DISPLAY_MODE_LABEL);

		bindUI();
	}



	private void bindUI(){

		container = (LinearLayout) findViewById(R.id.container);
		sv = (ScrollView)findViewById(R.id.sv);
		sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself so items are added once, at the first layout pass,
				// when sv.getWidth() is known; before layout that width would be 0.
				sv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				getResources().getDimension(R.dimen.activity_horizontal_margin);
				maw_width = sv.getWidth();
				addItems();	
			}
		});	

		Button validate = (Button) findViewById(R.id.login_button_validate);

		if (validate != null) {
			validate.setText(Utils.firstUCase(Support.getText(this,  "interface.validate", R.string.empty)));
		}
	}

	public void doValidate(View v) {

		Bundle objetbunble  = new Bundle();
		// Clicks change the items held in datas, so the list sent back carries the user's choices
		// under the same key it arrived with.
		objetbunble.putParcelableArrayList(EXTRA_DATAS_LIST, this.datas.getArrayList());

		Intent i = new Intent();
		i.putExtras(objetbunble);
		setResult(RESULT_OK, i);
		finish();

	}

	private void addItems() {
		
		if (datas != null && datas.getList().size() != 0)   
			add(0, datas.getList().size());
		else 	
				onBackPressed();	
	}

	/**
	 * This holds the scroll view width captured once in bindUI's layout listener, and every add
	 * call uses it as the row limit.
	 */
	private int maw_width = 0; 

	private void add(final int idx, final int count) {
		final int maxWidth = maw_width;
		final SelectableItem item = datas.getList().get(idx);

		int nb = container.getChildCount();
		// add always appends to the container's last child, so the layout must provide an initial
		// LinearLayout row. Rows created later by createNewLine become the new last child.
		final LinearLayout last = (LinearLayout) container.getChildAt(container.getChildCount() - 1);

		int style = R.style.selectable_item_detail;
		// The starting style reflects the item's current selection, while later clicks swap only
		// the background and text colour.
		if (item.getSelected())
			style = R.style.selectable_item_selected_Detail;

		final Button Btn = new FontButton (new ContextThemeWrapper(this, style), null, style);
		// Value mode shows item.getValue(); any other mode shows the label.
		Btn.setText(displayMode == DISPLAY_MODE_VALUE ? item.getValue(): item.getLabel());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, this.getResources().getDimensionPixelSize(R.dimen.selection_margin), 0); 
		Btn.setLayoutParams(params);

		final SelectionActivity ctx = this;

		Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				item.switchSelected();
				Button btn = (Button)v;
				btn.setBackground(Utils.d((Context) ctx, item.getSelected() ? R.drawable.selection_item_selected : R.drawable.selection_item));
				btn.setTextColor(Utils.c((Context) ctx, item.getSelected() ? R.color.WHITE :R.color.DARK_GREY ));
			}
		});


		last.addView(Btn);

		final LinearLayout mFinal = last; 
		last.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener limits each row check to one pass per added button.
				last.getViewTreeObserver().removeOnGlobalLayoutListener(this);	    

				// Row overflowed: move the last button to a new row
				if (mFinal.getWidth() >= maxWidth)
					createNewLine();

				// Recursing through layout callbacks keeps the order, because item idx+1 is not
				// added until item idx has been measured. For example, with 3 items the calls run
				// add(0,3), add(1,3), add(2,3) and then stop.
				if (idx < count-1)
					add(idx + 1, count);
			}
		});	
	}

	private void createNewLine() {

		LinearLayout l = (LinearLayout)container.getChildAt(container.getChildCount() - 1);

		// The button just added is the overflowing row's last child. It is taken out and becomes
		// the first child of a fresh row with a bottom margin and weight 1, and that row is
		// appended to the container so the next item lands there.
		Button btn = (Button) l.getChildAt(l.getChildCount() - 1);

		if (btn != null)
			l.removeView(btn);

		LinearLayout nl = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f); 
		params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.selection_margin));
		nl.setLayoutParams(params);
		nl.setOrientation(LinearLayout.HORIZONTAL);
		nl.addView(btn);
		container.addView(nl);
	}
}
