/*
 * Shows a screen for adding one word to the user's personal vocabulary list, with an optional
 * reminder note and a translation preview. Typing in et_word enables the validate menu item;
 * validating sets action to 2, and the postData override then sends the trimmed word and the
 * reminder to DataProvider.addVocPerso. Tapping the translation trigger runs wsReversoWord, then
 * updateReverso loads the returned HTML and an injected script into the WebView, and the script's
 * labels are written into the reminder field through fillLbl. A successful word lookup also chains
 * wsReversoSound, which prepares a MediaPlayer through initMp for playsound. currentReq is shared
 * with onBackPressed so the first back press cancels a pending lookup; later presses return
 * wordAdded to the caller.
 */
package com.braririx.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.AndroidBridge;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.ResultData;
import com.braririx.data.model.Status;
import com.braririx.data.model.ValuesMap;
import com.braririx.ui.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class VocListAddActivity extends BaseActivity<ValuesMap> {

	/**
	 * Set to 2 only by the validate menu item; the postData override adds the word when it is 2
	 * and otherwise requests a translation of the typed word.
	 */
	private int action;
	
	private MenuItem validate;
	private Menu menu;
	
	private EditText et_word;
	private EditText et_reminder;
	
	private LinearLayout loading_more;
	private LinearLayout ct_reverso;
	private WebView wv;	
	
	private RelativeLayout ctContentReverso;

	/**
	 * Returned to the caller as the "wordAdded" extra when the screen closes; it becomes true only
	 * after the add request reports success.
	 */
	private boolean wordAdded = false;

	private MediaPlayer mp;
	private String urlSon;
	/**
	 * True only between a successful prepare of the current player and the next initMp call;
	 * playsound does nothing while it is false.
	 */
	private boolean loaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_voc_list_add);
		super.onCreate(savedInstanceState);		

		bindUI();		
		
		loading_more = (LinearLayout)findViewById(R.id.loading_more);
		
		updateTranslations(Support.getTextService(this));
	}	

	private void bindUI() {	
		et_word = ((EditText)findViewById(R.id.et_word));
		et_word.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables validate only when the trimmed text is non-empty, so "  " trims to
				// length 0 and disables it; validate is null until onCreateOptionsMenu has run,
				// hence the null check.
				int nb = s.toString().trim().length();
				if (validate != null)
					validate.setEnabled(nb > 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		ct_reverso = (LinearLayout) findViewById(R.id.ct_reverso);
		// Looks up the raw typed text, untrimmed; an empty field sends no request.
		ct_reverso.setOnClickListener(v-> {
			if (!Utils.isEmpty(et_word.getText().toString())) {	
				wsReversoWord(et_word.getText().toString());
			}
		});
		
		et_reminder = (EditText)findViewById(R.id.et_reminder);
		
		if  (menu!= null) {
			validate = menu.findItem(R.id.menu_validate);
		}	
				
		// Reverso
		ctContentReverso = (RelativeLayout)findViewById(R.id.ctContentReverso);
		
		((ImageButton)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the preview panel brings back the trigger that opens it, reversing the
				// swap done in updateReverso.
				ctContentReverso.setVisibility(View.GONE);
				ct_reverso.setVisibility(View.VISIBLE);
			}
		});
				
		wv = (WebView)findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);		
		wv.addJavascriptInterface(new AndroidBridge(this), "AndroidBridge");		
		wv.setWebViewClient(new WebViewClient() {            
			public void onPageFinished(WebView view, String url) {
				// Waits one second after each finished page and then calls retrieveLabels, which
				// is defined by the script that updateReverso appends to the loaded HTML.
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
						wv.loadUrl( "javascript:retrieveLabels();" );
				    }
				}, 1000);	            	
	        }			    
		});	
		wv.setWebChromeClient(new WebChromeClient());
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
		// Any earlier player is reset and released before a new one is built, so each new sound
		// URL gets a fresh player; a reset that throws in the player's current state is ignored.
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
				// Once preparation finishes, tells the page the sound is playable and unlocks
				// playsound.
				public void onPrepared(MediaPlayer mediaplayer) {
					if (wv != null) {
						wv.loadUrl("javascript:isPlayable(true);");
					}
					loaded = true;
				}
			});
		}
		// Preparation is asynchronous; any failure in setDataSource or prepareAsync is swallowed,
		// which leaves loaded false so playsound stays silent.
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
	
	@Override
	protected void updateTranslations(TextService ts){
		Support.setText(this, R.id.text_title, "interface.ma_liste_vocabulaire", R.string.voc_perso_title);
		Support.setText(this, R.id.text_description, "interface.malistevoc_intro", R.string.voc_add_desc);
		Support.setText(this, R.id.text_word, "interface.mot_ou_expression", R.string.voc_add_word);
		Support.setText(this, R.id.text_reverso, "interface.afficher_traduction_collins", R.string.voc_add_display);
		Support.setText(this, R.id.text_reminder, "interface.aide_memoire", R.string.voc_add_reminder);
		
		Support.setText(this, R.id.txt_loading, "interface.loading_data", R.string.empty);

		this.setTitle(Support.getText(this, "interface.vocabulary_title", R.string.drawer_title_vocabulary));
	}
	
	private void updateMenuTitles() {
		
		validate.setTitle(Utils.capitalize(Support.getText(this, "interface.validate", R.string.menu_validate)));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.vocabulary_validate, menu);

		MenuItem validate_wording = menu.findItem(R.id.menu_validate);		
		validate_wording.setTitle(Utils.capitalize(Support.getText(this, "interface.validate", R.string.menu_validate)));

		this.menu = menu;

		validate = menu.findItem(R.id.menu_validate);		
		// Validate starts disabled and is enabled later by the text watcher on et_word.
		validate.setEnabled(false);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_validate:
				// Rechecks the trimmed word, then sets action to 2 so the postData override below
				// takes the add branch.
				if (et_word.getText().toString().trim().length() > 0) {
					action = 2;
					postData();
				}				
				return true;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onBackPressed() {
		// While a lookup is pending, back only cancels it and hides the spinner; the screen closes
		// on the next press.
		if (currentReq != null) {
			currentReq.cancel();
			currentReq = null;		
			
			loading_more.setVisibility(View.GONE);
		}
		else {	    
		    // Reports RESULT_OK with the wordAdded flag so the caller can tell whether the list
		    // changed.
		    Bundle extras = new Bundle();
		    extras.putBoolean("wordAdded", wordAdded); 
		    Intent intent = new Intent();
		    intent.putExtras(extras);
		    this.setResult(RESULT_OK, intent);
			
		    super.onBackPressed();
		}
	}
	
	private void wsReversoWord(final String word) {
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("word", word);
		
		loading_more.setVisibility(View.VISIBLE);
		// The request is kept in currentReq so onBackPressed can cancel it; both callbacks clear
		// it on the UI thread, because view changes must happen there.
		currentReq = new SevenAPI((Application)this.getApplication(), "reversoGetWord", params, null, new CallbackInterface() {			
			@Override
			public void onSuccess(final DataObject obj) {
				// Run on UI thread
				runOnUiThread(new Runnable(){
					public void run() {
						currentReq = null;
						loading_more.setVisibility(View.GONE);
						
						// The sound lookup starts only after the word lookup succeeds, so a failed
						// word lookup never fetches audio.
						updateReverso(((ResultData)obj).getResult());
						
						// Launch sound request
						wsReversoSound(word);
					}
				});					
			}
			
			@Override
			public void onFailure(DataError dataerror) {
				
				runOnUiThread(new Runnable(){
					public void run() {
						currentReq = null;
						loading_more.setVisibility(View.GONE);
					}
				});					
			}
		}).getReq();
	}
	
	private void wsReversoSound(final String word) {
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("word", word);
		
		// This request is not stored in currentReq, so a back press cannot cancel it.
		new SevenAPI((Application)this.getApplication(), "reversoGetSound", params, null, new CallbackInterface() {			
			@Override
			public void onSuccess(final DataObject obj) {
				// Run on UI thread
				runOnUiThread(new Runnable(){
					public void run() {
						updateReversoSound(((ResultData)obj).getResult());
					}
				});
					
			}
			
			@Override
			public void onFailure(DataError dataerror) {
				// Passing null makes getString throw inside updateReversoSound; the catch leaves
				// urlSon null, so no player is created.
				updateReversoSound(null);		
			}
		}).getReq();
	}	

	@Override
	protected boolean postData(final DataProvider dataProvider, DataProviderCallback callback) {
		
		// Adds the trimmed word with the reminder exactly as typed; any other action value re-runs
		// the translation lookup instead. It always returns true, even when the word was empty and
		// nothing was sent.
		if (action == 2) {
			String word = et_word.getText().toString().trim();
			String reminder = et_reminder.getText().toString();
			if (word.length() > 0)
				dataProvider.addVocPerso(word, reminder, callback);
		}
		else {
			wsReversoWord(et_word.getText().toString());
		}
		
		return true;
	}	
	
	private void updateReverso(JSONObject json) {
		Support.getMessageService(this).hideProgressDialog();	
		
		String data = null;
		try {
		  // A null json or a missing "data" key leaves data null, which takes the toast branch
		  // below.
		  data = json.getString("data");
		} 
		catch (Exception e){}
		if (!Utils.isEmpty(data)) {		
			ctContentReverso.setVisibility(View.VISIBLE);
			ct_reverso.setVisibility(View.GONE);
					
			String label = Utils.retrieveLibelleReverso(data);
	        // Appends two script functions to the cleaned HTML. cleanGender turns whitespace into
	        // spaces and strips every gender label that is surrounded by spaces. retrieveLabels
	        // splits the quoted label string on "#", reads the element with each id, skips texts
	        // already collected, collapses repeated spaces, drops the leading " - " and passes the
	        // result to AndroidBridge.fillLbl. For example, ids "a#b" whose texts are "dog" and
	        // "dog" give " - dog", then "dog". JSONObject.quote turns label into a valid script
	        // string literal.
	        String newData = Utils.cleanReversoContent(data, 0) +
					        "<script>"+
							"var cleanGender=function(word){"+
								    "var lsexe = document.getElementsByClassName('gender');"+
								    "var t = word.replace(/\\s/g, ' ');;"+
								    "for(j=0;j<lsexe.length;j++){"+
								        "t = t.replace(new RegExp(' '+lsexe[j].innerText.trim()+' ', 'g'), '');"+
								    "}"+
								    "return t.trim();"+
								"}; "+
							    "var retrieveLabels = function(){"+
							    	"var str = "+JSONObject.quote(label)+" ;"+
							    	"var innerText = \"\";"+ 
									"var tab = str.split(\"#\");"+
									"var inner = \"\",sep = \" - \";"+
									"for(i=0;i<tab.length;i++){"+
							    			"innerText = cleanGender(document.getElementById(tab[i]).innerText);"+
							    			"if(inner.indexOf(sep + innerText) == -1){" +
							    				"inner = inner + sep + innerText};" +
							    	"}"+
							    	"inner = inner.replace( /\\s\\s+/g, ' ' );"+
							    	"inner = inner.replace(sep, '' );"+
							    	"if(window.AndroidBridge){window.AndroidBridge.fillLbl(inner);}"+
							    	"};"+
							    "</script>";
			// Clears the cache and the old content and loads about:blank before loading the new
			// HTML, so the previous preview does not stay on screen; the bridge is then added
			// again under the same name.
			wv.setVisibility(View.GONE);
			wv.clearCache(true);			
			wv.clearView();
			wv.reload();
			wv.loadUrl("about:blank");
			wv.loadDataWithBaseURL("blarg://ignored", newData, "text/html", "UTF-8", "");
			wv.setVisibility(View.VISIBLE);
			wv.addJavascriptInterface(new AndroidBridge(this), "AndroidBridge");
		}
		else {
			Toast.makeText(this, Support.getText(this, "interface.reverso_not_found", R.string.reverso_no_content), Toast.LENGTH_LONG).show();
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
	
	/**
	 * Writes the given text into the reminder field on the UI thread; JavaScript interface calls
	 * arrive on a background WebView thread, where views must not be touched.
	 */
	public void fillLbl(final String val) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				et_reminder.setText(val);
			}
		});
	}

	@Override
	protected void handlePostResponse(DataObject dobj) {
		Support.getMessageService(this).hideProgressDialog();		
		
		// Only a successful add sets wordAdded and closes the screen through onBackPressed, which
		// sends the flag back; on failure the user stays on the form.
		if(((Status)dobj).isSuccess()){
			wordAdded = true;
			onBackPressed();
		}
	}
	
	@Override
	public String currentPageName() {
		return "vocpersoadd";
	}
	
}
