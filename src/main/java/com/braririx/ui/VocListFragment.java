/*
 * Shows the user's personal vocabulary list and runs delete, reminder update and translation on
 * its rows. Each action stores an action code (0 load, 1 delete, 2 update, 3 translation) and the
 * row index in actionPosition, plus newReminder for updates, then asks MainActivity.loadData to
 * start a load; the overridden loadData and updateView both switch on these fields to pick the
 * request and to apply its result. A translation does not pass through updateView: wsReversoWord
 * puts cleaned HTML into listAdapter.htmlReverso and chains wsReversoSound, whose URL initMp
 * prepares for playsound. Adding a word opens VocListAddActivity for a result.
 */
package com.braririx.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.ResultData;
import com.braririx.data.model.Status;
import com.braririx.data.model.VocPerso;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.support.VocPersoItemInterface;
import com.braririx.ui.support.VocPersoListAdapter;
import com.braririx.ui.views.FontTextView;

import java.util.HashMap;

import org.json.JSONObject;

public class VocListFragment extends BaseFragment<DataObject> implements VocPersoItemInterface {	

	private MediaPlayer mp;
	
	/**
	 * Holds the rows the adapter shows; case 0 of updateView replaces it, and the delete and
	 * update cases change it in place using actionPosition.
	 */
	private Glist<VocPerso> list = new Glist<VocPerso>();

	private VocPersoListAdapter listAdapter;
	private ListView lv;

	private WebView wv;
	
	/**
	 * 0 reloads the list, 1 deletes, 2 updates the reminder, 3 fetches a translation; every other
	 * method that starts a load sets it first.
	 */
	private int action = 0;
	/**
	 * Index of the row being acted on, or -1 for none; every use checks it against the list size
	 * first.
	 */
	private int actionPosition = -1;
	
	/**
	 * Reminder text captured by updateReminder, sent by loadData case 2 and written into the row
	 * by updateView case 2.
	 */
	private String newReminder;
	private FontTextView text_description;

	private LinearLayout gaction;

	private String urlSon;
	
	private boolean loaded = false; // memorise si le son est loadé

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_voc_perso, container,
				false);			
		
		text_description = (FontTextView)v.findViewById(R.id.text_description);
		gaction = (LinearLayout)v.findViewById(R.id.gaction);
		
		LinearLayout ct_quizz = (LinearLayout)v.findViewById(R.id.ct_quizz);
		// Clears MainActivity's isLoadingData flag before opening the quiz setup screen.
		ct_quizz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).isLoadingData = false;				
				// Lancement de l'écran de réglages des tests
				Intent intent = new Intent(getActivity(), QuizzSetupVocPerso.class);
				getActivity().startActivity(intent);	
			}
		});
		
		LinearLayout ct_add = (LinearLayout)v.findViewById(R.id.ct_add);		
		ct_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionAddWord();
			}
		});				
		 
		lv = (ListView) v.findViewById(R.id.list);				
		lv.setDividerHeight(0);
        
		listAdapter = new VocPersoListAdapter(this.getActivity(), list.getList(), this);
				
		lv.setAdapter(listAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            	// Marks the tapped row as the active one; tapping the last row also scrolls it
            	// fully into view, so with 5 rows a tap on index 4 scrolls.
            	listAdapter.setActionRow(i);            	
            	if (i == list.getList().size() -1) scrollMyListViewToBottom();
            	actionPosition = i;
            }
        });			

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void updateTranslations(TextService ts){
		Support.setText(this.getActivity(), R.id.text_title, "interface.ma_liste_vocabulaire", R.string.voc_perso_title);
		Support.setText(this.getActivity(), R.id.text_description, "interface.malistevoc_intro_liste", R.string.voc_perso_desc);
		Support.setText(this.getActivity(), R.id.text_create, "interface.generer_test", R.string.voc_perso_create);
		Support.setText(this.getActivity(), R.id.text_add, "interface.ajouter_un_mot", R.string.voc_perso_add);
	}
	
	public void refreshList(){
		Support.getMessageService(getActivity()).hideProgressDialog();
		
		// Resets the action to a full reload so the list is fetched again.
		action = 0;
		((MainActivity)getActivity()).loadData();
	}

	public void completeTranslation(int i, VocPerso item) {
		// Action 3 makes loadData start a translation lookup for this row instead of a
		// DataProvider request.
		actionPosition = i;
		action = 3;
		((MainActivity)getActivity()).loadData();
	}
	
	private void wsReversoWord(final String word) {
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("word", word);
		
		new SevenAPI((Application)getActivity().getApplication(), "reversoGetWord", params, null, new CallbackInterface() {			
			@Override
			public void onSuccess(final DataObject obj) {
				// Run on UI thread
				final Activity activity = getActivity();
				// The fragment may be detached by the time the reply arrives; without an activity
				// there is no UI thread to post to, so the result is dropped.
				if (activity == null) return;
				activity.runOnUiThread(new Runnable(){
					public void run() {
						if (getActivity() == null) return;
						updateReverso(((ResultData)obj).getResult());
						// Launch sound request
						wsReversoSound(word);
					}
				});					
			}
			
			// A failed lookup does nothing, leaving the adapter's previous translation HTML in
			// place.
			@Override
			public void onFailure(DataError dataerror) {			
			}
		}).getReq();
	}	
	
	private void wsReversoSound(final String word) {
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("word", word);
		
		new SevenAPI((Application)getActivity().getApplication(), "reversoGetSound", params, null, new CallbackInterface() {			
			@Override
			public void onSuccess(final DataObject obj) {
				// Run on UI thread
				getActivity().runOnUiThread(new Runnable(){
					public void run() {
						updateReversoSound(((ResultData)obj).getResult());
					}
				});
					
			}
			
			// Passing null makes getString throw inside updateReversoSound; the catch leaves
			// urlSon null, so no player is created.
			@Override
			public void onFailure(DataError dataerror) {
				updateReversoSound(null);		
			}
		}).getReq();
	}	

	@Override
	public boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
		
		// Cases 1 to 3 send nothing when actionPosition is out of range; in every case the method
		// still returns true.
		switch(action){
			case 0 :
				dataProvider.requestVocPerso(callback);
				break;
			case 1 : // delete
				if (actionPosition > -1 && actionPosition < list.getList().size()){
					dataProvider.deleteVocPerso(list.getList().get(actionPosition).getId(), callback);
				}
				break;
			case 2 : // update
				if (actionPosition > -1 && actionPosition < list.getList().size()){
					dataProvider.updateVocPerso(list.getList().get(actionPosition).getId(), newReminder, callback);
				}
				break;
			case 3 : // translation
				if (actionPosition > -1 && actionPosition < list.getList().size()){
					// Resets loaded before the new lookup so playsound cannot replay the previous
					// word's clip while the new one prepares.
					loaded = false;
					wsReversoWord(list.getList().get(actionPosition).getWord());
				}
				break;
		}
		
		return true;
	}

	@Override
	public void updateView(DataObject object) {		
		// There is no case 3 here, because translation results are applied directly by
		// updateReverso.
		switch(action){
			case 0 :
				list = (Glist<VocPerso>)object;
				listAdapter.setItems(list.getList());
				break;
			case 1 : // suppression reussie
				if (actionPosition > -1 && actionPosition < list.getList().size()){
					if(((Status)object).isSuccess()){
						// Removes the row only when the server reports success, then clears the
						// selection so a stale index is not reused.
						list.getList().remove(actionPosition);
						actionPosition = -1;
						listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 2 : // update reussie
				if (actionPosition > -1 && actionPosition < list.getList().size()){
					if(((Status)object).isSuccess()){
						list.getList().get(actionPosition).setTranslation(newReminder);
						listAdapter.notifyDataSetChanged();
					}
				}
				// Restores the header views and clears the selection whether or not the update
				// succeeded.
				actionClose();	
				actionPosition = -1;
				break;
		}
	}
	
	private void updateReverso(JSONObject json) {
		Support.getMessageService(getActivity()).hideProgressDialog();		
		
		String data = null;
		try {
		  data = json.getString("data");
		} 
		catch (Exception e){}
		if (!Utils.isEmpty(data)) {
			// The adapter reads htmlReverso when it redraws rows, so notifyDataSetChanged is
			// needed for the new HTML to appear.
			listAdapter.htmlReverso = Utils.cleanReversoContent(data, 1);
			listAdapter.notifyDataSetChanged();
		}
		else {
			Toast.makeText(this.getContext(), Support.getText(getActivity(), "interface.reverso_not_found", R.string.reverso_no_content), Toast.LENGTH_LONG).show();
		}
	}
	
	private void updateReversoSound(JSONObject json) {
			
		try {
			// Any failure, including a null json, leaves urlSon null so no player is prepared.
			urlSon = json.getString("MP3FilePath");
		} catch (Exception e) { urlSon = null; }
		if (urlSon != null) {
			initMp(urlSon);
		}
	}
	
	public void playsound(){
		if (mp != null && loaded) {
			// Rewinding first lets the same clip replay from the start on every call.
			mp.seekTo(0);
			mp.start();		
		}
	}
	
	public void initMp(String mUrl){
		loaded = false;
		// Any earlier player is reset and released before a new one is built; a reset that throws
		// is ignored. Failures in setDataSource or prepareAsync are swallowed, which leaves loaded
		// false.
		if (mp != null) {
			try {
				mp.reset();
			} catch (IllegalStateException e) {
			}
			mp.release();
			mp = null;
		}
		if(mp == null) {
			mp = new MediaPlayer();
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mediaplayer) {
					if (wv != null) {
						wv.loadUrl("javascript:isPlayable(true);");
					}
					loaded = true;
				}
			});
		}
		try {
			try {
				mp.reset();
			} catch (IllegalStateException e) {
			}
			mp.setDataSource(mUrl);
			mp.prepareAsync();
		} catch (Exception e) {
		}
	}
	

	public void deleteItem(int position, VocPerso item){
		// Only stores the row; the delete request waits for the confirmation shown by askSure,
		// which leads to actionDelete.
		actionPosition = position;
		((MainActivity)getActivity()).askSure();
	}
	
	public void updateReminder(int position, VocPerso item, String text, EditText editText){
		
		// close keyboard
		Utils.hide_keyboard_from(getContext(), editText);
		
		// Reads the text from editText, not the text parameter, so it saves whatever the field
		// holds at this moment.
		action = 2;
		newReminder = editText.getText().toString();
		actionPosition = position;
		
		((MainActivity)getActivity()).loadData();
	}
	
	public void actionClose(){
		text_description.setVisibility(View.VISIBLE);	
		gaction.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Update pour la suppression (apres confirmation dialogbox)
	 */
	protected void actionDelete() {
		// Rechecks the stored row, since the list may have been reloaded while the confirmation
		// was open.
		if (actionPosition > -1 && actionPosition < list.getList().size()){
			action = 1;			
			((MainActivity)getActivity()).loadData();
		}
	}
	
	private void actionAddWord() {

		 Intent intent = new Intent(getActivity(), VocListAddActivity.class);
		 // The result goes to MainActivity under the VOC_PERSO_ADD request code, so the host
		 // activity handles the returned wordAdded flag.
		 getActivity().startActivityForResult(intent, MainActivity.VOC_PERSO_ADD);
	}
	
	private void scrollMyListViewToBottom() {
	    // Posting to the list view defers the selection until the pending layout pass, so the last
	    // index exists when it is selected.
	    lv.post(new Runnable() {
	        @Override
	        public void run() {
	            // Select the last row so it will scroll into view...
	        	lv.setSelection(listAdapter.getCount() -1);
	        }
	    });
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String currentPageName() {
		return "vocpersomain";
	}

}
