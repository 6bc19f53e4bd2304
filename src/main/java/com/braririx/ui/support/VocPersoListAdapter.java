/*
 * Backs a list of VocPerso rows, each showing a number, the word and its translation, and lets at
 * most one row at a time be in one of three modes: action menu (actionRow), inline editing
 * (editingRow) or the completion panel (showReverso). The three setters switch modes by resetting
 * the other two indices to -1, and getView rebuilds every row's visibility from those indices.
 * Button clicks are captured per row at bind time and forwarded to the VocPersoItemInterface
 * listener. Text being edited is held in tmpReminder between bt_modify, redraws and
 * updateReminder.
 */
package com.braririx.ui.support;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.AndroidBridge;
import com.braririx.data.model.VocPerso;
import com.braririx.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class VocPersoListAdapter extends BaseAdapter {

	private List<VocPerso>		mData		= new ArrayList<VocPerso>();
	private Context 			ctx;
	private int					editingRow 	= -1;		// la row sur laquelle est active l'edition
	private int					actionRow 	= -1;		// la row sur laquelle est active le menu d'action
	/**
	 * Index of the row whose completion panel shows htmlReverso, or -1 for none.
	 */
	private int					showReverso	= -1;
	/**
	 * HTML loaded into the row's WebView; the panel only appears when this is non-empty.
	 */
	public String				htmlReverso	= "";
	/**
	 * Pending edited translation: seeded from the row text by bt_modify, copied into
	 * et_translation on each edit-mode bind, handed to listener.updateReminder, then set to null.
	 */
	private String				tmpReminder;
	private VocPersoItemInterface	listener;
	
	/**
	 * Keeps the given list reference, so addItem appends to the caller's list; ctx must be a
	 * MainActivity because getView casts it for labels and the JavaScript bridge.
	 */
	public VocPersoListAdapter(Context ctx, List<VocPerso> data, VocPersoItemInterface listener) {
		this.ctx		= ctx;
		this.mData 		= data;
		this.listener 	= listener;
	}
	
	/**
	 * Each mode setter activates its own index and clears the other two, e.g. setActionRow(3)
	 * leaves editingRow and showReverso at -1, then redraws.
	 */
	public void setActionRow(int value) {
		actionRow 	= value;
		editingRow	= -1;
		showReverso	= -1;
		notifyDataSetChanged();
	}
	
	public void setEditingRow(int row) {
		actionRow 	= -1;
		editingRow	= row;
		showReverso	= -1;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike the other setters this does not redraw; the panel shows at the next bind of that row
	 * once htmlReverso is non-empty.
	 */
	public void setShowReverso(int row) {
		actionRow 	= -1;
		editingRow	= -1;
		showReverso	= row;
	}	
	
	public void addItem(VocPerso item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public VocPerso getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts when earlier items are removed.
		return position;
	}
	
	/**
	 * Both callbacks copy the whole current text into tmpReminder, so the buffer always matches
	 * the field it is attached to.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 				{ tmpReminder = s.toString(); }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 			{}
		
		@Override
		public void afterTextChanged(Editable s) 												{ tmpReminder = s.toString(); }
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VocSpecVH 	vh;
		final VocPerso		item			= mData.get(position);

		// Holder and localized labels are set up only when a row view is first inflated; recycled
		// views reuse them through the tag.
		if (convertView == null) {
			convertView 					= LayoutInflater.from(ctx).inflate(R.layout.list_item_voc_perso, null);
			vh 								= new VocSpecVH();

			vh.cell 						= (RelativeLayout)convertView.findViewById(R.id.cell);
			vh.text_num						= (TextView)convertView.findViewById(R.id.text_num);
			vh.text_word					= (TextView)convertView.findViewById(R.id.text_word);
			vh.text_translation				= (TextView)convertView.findViewById(R.id.text_translation);
			vh.et_translation				= (EditText)convertView.findViewById(R.id.et_translation);
			vh.img							= (ImageView) convertView.findViewById(R.id.img);
			
			vh.ctAction						= (RelativeLayout)convertView.findViewById(R.id.ctAction);
			vh.bt_close						= (ImageButton)convertView.findViewById(R.id.close);			
			vh.bt_complete					= (LinearLayout)convertView.findViewById(R.id.bt_complete);
			vh.bt_modify					= (LinearLayout)convertView.findViewById(R.id.bt_modify);
			vh.bt_delete					= (LinearLayout)convertView.findViewById(R.id.bt_delete);
			
			vh.ctReverso					= (RelativeLayout)convertView.findViewById(R.id.ctReverso);
			vh.bt_close2					= (ImageButton)convertView.findViewById(R.id.close2);	
			vh.updateReminder				= (ImageButton)convertView.findViewById(R.id.updateReminder);
			vh.wv							= (WebView) convertView.findViewById(R.id.wv);
	
			((TextView)convertView.findViewById(R.id.text_complete)).setText(Support.getText((MainActivity)ctx, "interface.completeTranslation", R.string.voc_list_complete));
			((TextView)convertView.findViewById(R.id.text_modify)).setText(Support.getText((MainActivity)ctx, "interface.modifyReminder", R.string.voc_list_modify));
			((TextView)convertView.findViewById(R.id.text_delete)).setText(Support.getText((MainActivity)ctx, "interface.DeleteFromList", R.string.voc_list_delete));			

			convertView.setTag(vh);
		}
		else {
			vh 								= (VocSpecVH) convertView.getTag();
		}
		
		// Visibilities are reset on every bind because a recycled view may still carry another
		// row's edit or menu state.
		vh.text_translation.setVisibility(editingRow != position ? View.VISIBLE : View.GONE);
		vh.et_translation.setVisibility(editingRow == position ? View.VISIBLE : View.GONE);
		vh.img.setVisibility(editingRow == position ? View.INVISIBLE : View.VISIBLE);
		// Hidden by default; only the edit branch below shows it.
		vh.updateReminder.setVisibility(View.INVISIBLE);
		
		// couleur de fond alternée selon la parité de la position
		vh.cell.setBackgroundColor(ctx.getResources().getColor(position % 2 == 1 ? R.color.voc_perso_item_peer : R.color.voc_perso_item_odd));
		
		// affiche ou non le menu contextuel
		vh.ctAction.setVisibility(actionRow == position ? View.VISIBLE : View.GONE);

		// Smaller text for longer numbers: position 8 gives "9" at 13sp, position 9 gives "10" at
		// 12sp, position 99 gives "100" at 10sp.
		String iNum 					= (position + 1) + "";
		switch (iNum.length()) {
			case 1:		vh.text_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);	break;
			case 2:		vh.text_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);	break;
			default:	vh.text_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);	break;
		}
		vh.text_num.setText(iNum);
		vh.text_num.setBackground(position % 2 == 1 ? ctx.getResources().getDrawable(R.drawable.rounded_num_odd) : ctx.getResources().getDrawable(R.drawable.rounded_num_peer));
		vh.text_word.setText(item.getWord());
		vh.text_translation.setText(item.getTranslation());
		

		// onClick sur complete translation
		vh.bt_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches this row into panel mode before calling the listener, clearing any menu
				// or edit state; listeners are reattached on each bind so they capture the current
				// position and item.
				setShowReverso(position);
				// appel du listener
				if(listener != null)
					listener.completeTranslation(	
						position, 
						item
					);	
			}
		});

		// si en mode edit
		if(editingRow == position) {
			vh.updateReminder.setVisibility(View.VISIBLE);
			vh.img.setVisibility(View.INVISIBLE);

			// tmpReminder must be non-null here since its length sets the cursor; bt_modify fills
			// it when entering edit mode.
			vh.et_translation.setText(tmpReminder);
			vh.et_translation.setSelection(tmpReminder.length());
			vh.et_translation.requestFocus();
			
			vh.et_translation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's Done action reuses the updateReminder click so both paths
					// save the same way; returning false keeps default IME handling.
					if(actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) 
						vh.updateReminder.performClick();

					return false;
				}
			});				
		}
		
		// onClick sur modify reminder
		vh.bt_modify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Edit mode is entered only when a listener exists, since saving goes through it.
				if(listener != null) {
					setEditingRow(position);

					// Starts the edit buffer from the translation currently displayed.
					tmpReminder = vh.text_translation.getText().toString();
				}
			}
		});
		
		// onClick sur delete rappel
		vh.bt_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.deleteItem(position, item);
			}
		});
		
		// onClick sur close bt
		vh.bt_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the menu on this view directly, then tells the listener.
				vh.ctAction.setVisibility(View.GONE);
				
				if(listener != null)
					listener.actionClose();
			}
		});
		
		// onClick sur close bt
		vh.bt_close2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing both the HTML and the index keeps the panel from reappearing on the
				// next bind of this row.
				htmlReverso					= "";
				showReverso					= -1;
				vh.ctReverso.setVisibility(View.GONE);
			}
		});
		
		// validation de l'edition de la modification du rappel
		vh.updateReminder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The edit field is passed along so the listener can act on it alongside the new
				// text.
				if(listener != null)
					// appel du listener
					listener.updateReminder(
						position, 
						item, 
						tmpReminder, 
						vh.et_translation
					);
				
				// Edit state is cleared whether or not a listener exists; no redraw is requested
				// here.
				tmpReminder					= null;
				editingRow					= -1;
			}
		});
		
		// Panel is hidden by default and shown only for the showReverso row when HTML is present.
		vh.ctReverso.setVisibility(View.GONE);
		if(showReverso == position) {
			if(!Utils.isEmpty(htmlReverso)) {
				vh.ctReverso.setVisibility(View.VISIBLE);
				// The WebView is hidden while cache and content are reset and the new HTML is
				// loaded against a fixed base URL, then shown; page script can reach MainActivity
				// through the object registered as "AndroidBridge".
				vh.wv.getSettings().setJavaScriptEnabled(true);
				vh.wv.setVisibility(View.GONE);
				vh.wv.clearCache(true);
				vh.wv.clearView();
				vh.wv.reload();
				vh.wv.loadUrl("about:blank");
				vh.wv.loadDataWithBaseURL("blarg://ignored", htmlReverso, "text/html", "UTF-8", "");
				vh.wv.addJavascriptInterface(new AndroidBridge((MainActivity)ctx), "AndroidBridge");
				vh.wv.setVisibility(View.VISIBLE);
				vh.wv.setWebChromeClient(new WebChromeClient() );
			}
		}

		return convertView;
	}

	/**
	 * Holds one row's view references so findViewById runs only at inflation.
	 */
	private static class VocSpecVH {
		public RelativeLayout		cell;
		public	TextView			text_num;
		public	TextView			text_word;
		public	TextView			text_translation;
		public EditText				et_translation;
		public	ImageView			img;
		public RelativeLayout		ctAction;
		public ImageButton			bt_close;
		public LinearLayout			bt_complete;
		public LinearLayout			bt_modify;
		public LinearLayout			bt_delete;
		public RelativeLayout		ctReverso;
		public ImageButton			bt_close2;
		public ImageButton			updateReminder;
		public	WebView				wv;
	}

	/**
	 * Null empties the currently held list in place; otherwise the given list replaces it by
	 * reference.
	 */
	public void setItems(List<VocPerso> data) {
		if (data == null) {
			mData.clear();
		}
		else {
			mData = data;
		}
		notifyDataSetChanged();
	}
}
