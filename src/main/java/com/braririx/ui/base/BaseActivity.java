/*
 * Base screen that drives one data load or one data post at a time through the app's shared
 * data-provider callback, and adds pop-ups, rating and notification prompts, push and coaching
 * message receivers, and quiz navigation. Subclasses override the protected loadData/postData
 * hooks to start a request and return true, and override updateView, handlePostResponse or onError
 * to use the result. The final loadData()/postData() attach this activity as listener and set the
 * loading or posting flags, which onDataReceived and onDataProviderError clear. onCreate builds
 * the receivers and restores flags after a configuration change; onResume registers them,
 * reattaches the listener and reloads if needed; onPause undoes this. Results reach the hooks only
 * while the activity is visible.
 */
package com.braririx.ui.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.TranslateText;
import com.braririx.Utils;
import com.braririx.data.API.CallbackInterface;
import com.braririx.data.API.SevenAPI;
import com.braririx.data.API.User;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.IDataProviderCallback;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.model.DataObject;
import com.braririx.debug.LogActivity;
import com.braririx.ui.CoachingQuizzActivity;
import com.braririx.ui.FileViewerActivity;
import com.braririx.ui.IntroActivity;
import com.braririx.ui.LoginActivity;
import com.braririx.ui.MainActivity;
import com.braririx.ui.QuizVocPersoActivity;
import com.braririx.ui.Quizz.QuizzGrammarActivity;
import com.braririx.ui.Quizz.QuizzMyVocabularyActivity;
import com.braririx.ui.Quizz.QuizzNewsActivity;
import com.braririx.ui.Quizz.QuizzVocabularyActivity;
import com.braririx.ui.RemindPasswordActivity;
import com.braririx.ui.SubscribeActivity;
import com.braririx.ui.VocabularyTestActivity;
import com.braririx.ui.dialog.PopUpDialog;

import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

/**
 * T is the concrete DataObject type a load delivers; onDataReceived casts each load response to T
 * without checking.
 */
public abstract class BaseActivity<T extends DataObject> extends LogActivity implements IDataProviderCallback {

	private static final String STATE_IS_POSTING_MODE = "is_posting_mode";

	private static final String STATE_IS_POSTING_DATA = "is_posting_data";

	private static final String STATE_IS_LOADING_DATA = "is_loading_data";

	private static final String STATE_IS_LOADING_FROM_SAVED_INSTANCE = "is_loading_from_saved_instance";

	private static final String STATE_IS_CONFIG_CHANGED = "is_config_changed";

	/**
	 * Last loaded object; cleared to null at the start of every loadData() and set by setData.
	 */
	private T data;
	public boolean isLoadingData;
	private boolean isPostingData;
	private boolean isPostingMode;
	private boolean suppressExitOnError;
	private boolean suppressProgressDialog;
	private boolean loadedFromSavedInstance;
	private boolean visible;
	/**
	 * Set true by onPause unless the pause is part of a configuration change, so a normal return
	 * to the screen reloads its data and a rotation does not.
	 */
	private boolean reloadNeeded;
	protected Date startDate;
	protected Call currentReq ;
	private BroadcastReceiver mGcmBroadcastReceiver;
	private BroadcastReceiver hasMessageBroadcastReceiver;

	private static final String LASTASKNOTIFICATION = "lastAskNotif";
	/**
	 * Interval in seconds, because askNotifications measures time as currentTimeMillis / 1000;
	 * 172800 s is two days.
	 */
	private static long kDeltaReAskNotification = 172800;//60 * 60 * 24 * 2;


	private static final int DAYS_UNTIL_PROMPT = 7;
	private static final  int LAUNCHES_UNTIL_PROMPT = 4;
	/**
	 * Request code passed with the store intent in showInStore, so a subclass can recognise the
	 * result.
	 */
	public final static int PLAYSTORE_REQUEST = 1;

	/**
	 * Hook for subclasses: start a request with the provider, report to the given callback, and
	 * return true if a response will arrive; false means there is nothing to load.
	 */
	protected boolean loadData(DataProvider dataProvider, DataProviderCallback callback) {
		return false;
	}

	/**
	 * Same contract as the load hook, but for submissions; its response goes to handlePostResponse
	 * rather than setData.
	 */
	protected boolean postData(DataProvider dataProvider, DataProviderCallback callback) {
		return false;
	}

	public void setSuppressProgressDialog(boolean suppressProgressDialog) {
		this.suppressProgressDialog = suppressProgressDialog;
	}

	public void setReloadNeeded(boolean reloadNeeded) {
		this.reloadNeeded = reloadNeeded;
	}

	@Override
	public void finish() {
		super.finish();
		// Resets the shared callback after finishing, as loadData and postData also do before each
		// request.
		DataProviderCallback dataProviderCallback = Support.getDataProviderCallback(this);
		dataProviderCallback.reset();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);

		// Only layouts that contain a toolbar view get the title mirrored onto it.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
			toolbar.setTitle(title);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receivers must exist before onResume registers them, so they are built here on every
		// creation.
		initGcm();
		startDate = new Date();
		// Restore saved ui state
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_IS_CONFIG_CHANGED)) {
			// state was restored from saved instance
			loadedFromSavedInstance = true;
		}
		// Short-circuits to false when savedInstanceState is null, so the bundle reads below only
		// run on a restore.
		if (isLoadedFromSavedInstance()) {
			// Read view state variables from saved instance
			isLoadingData = savedInstanceState.getBoolean(STATE_IS_LOADING_DATA);
			isPostingData	= savedInstanceState.getBoolean(STATE_IS_POSTING_DATA);
			isPostingMode = savedInstanceState.getBoolean(STATE_IS_POSTING_MODE);
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
			setSupportActionBar(toolbar);
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// After a configuration change the pending flags were restored instead, and onResume shows
		// a progress dialog for them rather than starting a new load.
		if (!isLoadedFromSavedInstance()) {
			// Load initial data in case of creation without saved instance

			loadData();
			reloadNeeded = false;
		}

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save view state variables
		outState.putBoolean(STATE_IS_LOADING_DATA, isLoadingData);
		outState.putBoolean(STATE_IS_POSTING_DATA, isPostingData);
		outState.putBoolean(STATE_IS_POSTING_MODE, isPostingMode);

		// Check if state was restored
		outState.putBoolean(STATE_IS_LOADING_FROM_SAVED_INSTANCE, true);

		// Check if configuration was changed
		if (isChangingConfigurations()) {
			// Written only when the pause is a rotation or similar change; onCreate looks for this
			// key to decide whether the instance was restored.
			outState.putBoolean(STATE_IS_CONFIG_CHANGED, true);
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered on every pause, keeping the two receivers
		// paired with the visible period.
		registerNotification();
		// Register activity view for tracking
		Support.getScreenManager(this).showScreen(currentPageName(), currentNewsId(), currentCategory());

		// Saved activity view state
		visible = true;

		// Register data provider for callbacks
		DataProviderCallback dataProviderCallback = Support.getDataProviderCallback(this);
		// Listener is attached only while resumed; results that arrive in between are handled in
		// onDataReceived only if visible is true.
		dataProviderCallback.setListener(this);


		// Reload data if needed
		if (reloadNeeded && !isLoadingData) {
			// Skipped if a load is still running, for example one restored after a rotation, so
			// the same request is not started twice.
			loadData();
		}


		// Show progress dialog for pending operations
		if ((isLoadingData && !suppressProgressDialog) || isPostingData)
			Support.getMessageService(this).showProgressDialog(this, isLoadingData);


	}

	protected void onPause() {
		super.onPause();
		// Unregister activity view from tracking
		Support.getScreenManager(this).hideScreen(currentPageName());
		// Saved activity view state
		visible = false;
		// Rotation keeps reloadNeeded false, so the running request survives and its dialog
		// reappears in onResume.
		reloadNeeded = !isChangingConfigurations();
		// Unregister data provider for callbacks
		DataProviderCallback dataProviderCallback = Support.getDataProviderCallback(this);
		dataProviderCallback.setListener(null);
		// A load still pending would so be lost: it is cancelled here and sent again by the
		// reload in onResume.
		if (reloadNeeded && isLoadingData) {
			dataProviderCallback.reset();
			isLoadingData = false;
		}
		Support.getMessageService(this).hideAllDialogs();

		// Unregister mGcmBroadcastReceiver when app is paused
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGcmBroadcastReceiver);

		// Uses the same type test as initGcm, so this receiver is unregistered only in activities
		// that created and registered it.
		if (hasToRegisterHasMessage()) {
			// Unregister hasMessageBroadcastReceiver when app is paused
			LocalBroadcastManager.getInstance(this).unregisterReceiver(hasMessageBroadcastReceiver);
		}
	}

	public void setSuppressExitOnError(boolean suppressExitOnError) {
		this.suppressExitOnError = suppressExitOnError;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isLoadingData() {
		return isLoadingData;
	}

	public boolean isPostingData() {
		return isPostingData;
	}

	public boolean isLoadedFromSavedInstance() {
		return loadedFromSavedInstance;
	}
	
	/**
	 * Resets the shared callback and attaches this activity before calling the subclass hook, so
	 * the response comes back to onDataReceived; if the hook returns false the listener is
	 * detached again and no dialog is shown.
	 */
	public final void loadData() {
		DataProviderCallback dataProviderCallback = Support.getDataProviderCallback(this);
		dataProviderCallback.reset();

		dataProviderCallback.setListener(this);

		data = null;
		isPostingMode = false;
		// The hook's return value becomes the loading flag: true means a response or error is
		// expected.
		isLoadingData = loadData(Support.getDataProvider(this), Support.getDataProviderCallback(this));
		if (!isLoadingData)
			dataProviderCallback.setListener(null);


		if (this.visible && this.isLoadingData)
			Support.getMessageService(this).showProgressDialog(this, true);
	}
	
	/**
	 * Same sequence as loadData but sets posting mode, so the response is routed to
	 * handlePostResponse, and data keeps its last loaded value.
	 */
	public final void postData() {

		// Hides the soft keyboard of the focused view before submitting, so it does not stay over
		// the progress dialog.
		View view = getCurrentFocus();
		if (view != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);


		DataProviderCallback dataProviderCallback = Support.getDataProviderCallback(this);
		dataProviderCallback.reset();
		dataProviderCallback.setListener(this);

		isPostingMode = true;
		isPostingData = postData(Support.getDataProvider(this), Support.getDataProviderCallback(this));
		if (!isPostingData)
			dataProviderCallback.setListener(null);

		if (this.visible && this.isPostingData)
			Support.getMessageService(this).showProgressDialog(this, false);


	}

	/**
	 * Errors while hidden are dropped silently, but the flags are still cleared so the next
	 * onResume neither shows a stale dialog nor skips its reload.
	 */
	public final void onDataProviderError(WebServiceRequestType requestType, DataError dataError) {
		if (this.visible) {
			// Call error handler to be overridden
			onError(dataError);

			// Show error message
			Support.handleError(this, dataError, !this.isPostingMode && !suppressExitOnError);
		}

		// Reset states to not loading/posting
		isLoadingData = false;
		isPostingData = false;
	}

	/**
	 * While hidden the response is discarded and only the flags are cleared; because onPause
	 * cancels a pending load, onResume then loads again.
	 */
	public final void onDataReceived(WebServiceRequestType requestType, DataObject dataObject) {

		if (this.visible) {
			if (isPostingMode) {
				// Call post data response handler to be overridden - do not update view in this case
				Support.getMessageService(this).hideProgressDialog();
				handlePostResponse(dataObject);
			} else {
				// Set data - which will set the view
				T data = (T) dataObject;

				// Uses the request type carried by the object itself, not the requestType
				// argument.
				setData(data.getRequestType(), data);

				if (isLoadingFinished())
					Support.getMessageService(this).hideProgressDialog();

				// A subclass that needs several requests returns false from isLoadingFinished;
				// loadData() then runs the hook again for the next request and the progress dialog
				// stays up.
				if (!isLoadingFinished())
					loadData();

			}
		}
		// Reset loading/posting states to not loading/posting
		isLoadingData = false;
		isPostingData = false;

	}
	/**
	 * Default means one response completes the load; override to chain loads as described in
	 * onDataReceived.
	 */
	protected boolean isLoadingFinished() {
		return true;
	}

	/**
	 * Stores the object and passes it to updateView; subclasses may override to keep per-request
	 * results.
	 */
	protected void setData(WebServiceRequestType webServiceRequestType,
			T data) {
		this.data = data;
		updateView(data);

	}
	protected void updateView(T data) {
	}

	protected void onError(DataError dataError) {

	}

	public T getData() {
		return data;
	}

	protected void handlePostResponse(DataObject dataObject) {
		// Do nothing
	}

	/**
	 * Wraps the pop-up in runOnUiThread so it can be called from the receivers and network
	 * callbacks.
	 */
	public void showSuccessPopUpMain(final TranslateText message,final DialogInterface.OnDismissListener listener ) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPopUpSuccess(message,listener);
			}
		});
	}

	/**
	 * Pour afficher une pop-up
	 * @param msg
	 */
	private void showPopUpSuccess(TranslateText msg,final DialogInterface.OnDismissListener listener ) {

		final PopUpDialog dial = new PopUpDialog(BaseActivity.this);
		dial.setNoBt();
		dial.setImageAndColor(Utils.getImageAndColor(msg,  BaseActivity.this));
		// Push notifications and the coaching-not-implemented message stay 5000 ms; every other
		// success pop-up closes after 2000 ms.
		if(msg.getRessource() == R.string.notification_popup ||
				msg.getRessource() == R.string.coaching_activity_not_implemented) {
			dial.setTimerClose(5000);

		} else {
			dial.setTimerClose(2000);

		}
		dial.setMessage(msg.getMessage(this));
		if (listener != null) dial.setOnDismissListener(listener);
		dial.show();

	}

	public void showErrorPopUpMain(final  TranslateText message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showErrorPopUp(message);
			}
		});
	}

	/**
	 * Pour afficher une pop-up
	 * @param msg
	 */
	private void showErrorPopUp(TranslateText msg) {

		final PopUpDialog dial = new PopUpDialog(BaseActivity.this);
		dial.setMessage(msg.getMessage(this));
		dial.setImageAndColor(Utils.getImageAndColor(msg,  BaseActivity.this));
		dial.setNoBt();
		dial.setImageAndColor(Utils.getImageAndColor(msg,  BaseActivity.this));
		dial.setTimerClose(5000);
		dial.show();

	}

	public void showQuestionPopUpMain(final  TranslateText message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showQuestionPopUp(message);
			}
		});
	}

	/**
	 * Pour afficher une pop-up
	 * @param msg
	 */
	private void showQuestionPopUp(TranslateText msg) {

		final PopUpDialog dial = new PopUpDialog(BaseActivity.this);
		dial.setMessage(msg.getMessage(this));
		dial.setImageAndColor(Utils.getImageAndColor(msg, BaseActivity.this));

		// The question is identified by its displayed text: if it equals the translated rate-app
		// text the dialog gets three rating buttons, otherwise No/Yes buttons.
		if(msg.getMessage(this).equalsIgnoreCase(Support.getText(this,"interface.rate_app", R.string.rate_app))) {
			dial.setHandlersRate(new View.OnClickListener() {
				public void onClick(View v) {
					// Rating buttons report 1, 0 and -1 through the int overload of
					// alertQuestionRes.
					alertQuestionRes(dial, 1);
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {
					alertQuestionRes(dial, 0);
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {
					alertQuestionRes(dial, -1);
				}
			});
		} else {
			dial.setHandlersNoYes(new View.OnClickListener() {
				public void onClick(View v) {
					alertQuestionRes(dial, false);
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {
					alertQuestionRes(dial, true);
				}
			});
		}
		if(msg.getKey().equalsIgnoreCase("interface.coaching_app_no_module")) {
		}


		// Cancelling the dialog, such as with the back button, is treated as answering No.
		dial.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				alertQuestionRes(dial, false);
			}
		});


	dial.show();

	}

	protected void showAlertUpdate() {
		TranslateText message = new TranslateText("interface.update_available", R.string.update_available);
		showQuestionPopUpMain(message);
	}
	/**
	 * Identifies which question was answered by comparing the dialog's message text with the
	 * translated texts; only a Yes in MainActivity triggers an action, so the dialog is just
	 * dismissed in every other case.
	 */
	protected void alertQuestionRes(Dialog dialog,Boolean bres) {
		dialog.dismiss();
		// The message view is still reachable after dismiss, so its text can be read here.
		String title = ((TextView)dialog.findViewById(R.id.message)).getText().toString();
		if (bres && title.equalsIgnoreCase(Support.getText(this,"interface.coaching_has_message", R.string.KEY_COACHING_HAS_MESSAGES)) && (this instanceof MainActivity)) {
			((MainActivity)this).actionPopUpCoachingHasMessage();
		}
		if (bres && title.equalsIgnoreCase(Support.getText(this,"interface.coaching_app_no_module", R.string.COACHING_APP_NO_MODULE)) && (this instanceof MainActivity)) {
			((MainActivity)this).actionPopUpCoaching();
		}
	}
	/**
	 * Receives the rating answer codes 1, 0 or -1; this version only dismisses, leaving subclasses
	 * to act on the code.
	 */
	protected void alertQuestionRes(Dialog dialog,int bres) {
		dialog.dismiss();

	}

	/**
	 * Per-subscriber counters: each call adds one launch, and the first call stores the launch
	 * date; the prompt is shown once there are at least 4 launches and 7 days have passed since
	 * that date.
	 */
	protected boolean askRate() {
		final String idAb = Support.getUserService(this).getUserAccount().getAbonnId() ;
		boolean ratenow = false ;
		SharedPreferences spp = Utils.getSP();
		// This method only reads the dontshowagain flag and never sets it.
		if(spp.getBoolean(idAb+"dontshowagain",false)) return false ;
		SharedPreferences.Editor editor = spp.edit();
		long launch_count = spp.getLong(idAb+"launch_count", 0) + 1;
		editor.putLong(idAb+"launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = spp.getLong(idAb+"date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(idAb+"date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 7 * 24 * 60 * 60 * 1000 = 604800000 ms, which fits in an int; for example the 4th
			// call made 8 days after the first launch sets ratenow.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				ratenow = true ;
			}
		}
		// The counter and first-launch date are committed whether or not the prompt is shown.
		editor.commit();
		if(ratenow) {
			TranslateText message = new TranslateText("interface.rate_app", R.string.rate_app);
			showQuestionPopUpMain(message);
		}
		return ratenow ;
	}

	protected void showInStore() {
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// To count with Play market backstack, After pressing back button,
		// to taken back to our application, we need to add following flags to intent.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			// Tries the store app's market URI first; the web URL below is used only when no
			// activity can handle it.
			startActivityForResult(goToMarket, PLAYSTORE_REQUEST);
		} catch (ActivityNotFoundException e) {
			startActivityForResult(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())), PLAYSTORE_REQUEST);
		}
	}

	protected void actionNotification() {
		checkPlayService();
	}
	private void checkPlayService() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int isGPSAvailable = apiAvailability.isGooglePlayServicesAvailable(this);
		Toast.makeText(this, "isGPSAvailable " + isGPSAvailable, Toast.LENGTH_SHORT).show();
		// Zero is the Play services success result code; only then is the messaging token
		// requested.
		if(isGPSAvailable == 0) {
			FirebaseInstanceId.getInstance().getToken();
		}
	}
	/**
	 * The first call only records the time and shows nothing; later calls show the prompt when
	 * more than kDeltaReAskNotification seconds have passed and the subscriber's enabled_notif
	 * value is missing or below 0.
	 */
	protected boolean askNotifications() {
		boolean bAsk = false ;
		Long kMaxNotif = kDeltaReAskNotification ;// delta in s
		boolean bPopup = false ;
		Long abonneId = User.getInstance().getAbonneId();
		SharedPreferences spp = Utils.getSP();
		long now = System.currentTimeMillis()  / 1000l  ;
		long last_ask = spp.getLong(LASTASKNOTIFICATION, 0) ;
		if(last_ask>0) {
			long last_notif = spp.getLong(LASTASKNOTIFICATION,0) ;
			boolean notEnabled = spp.getInt(abonneId+"enabled_notif",-1) > -1?false:true ;
			// For example a last record at 1000 s and now at 174000 s gives 1000 + 172800 <
			// 174000, so the prompt is shown and the time is recorded again, delaying the next one
			// by at least two days.
			bPopup = (last_notif + kMaxNotif < now) && notEnabled ;
		} else bAsk = true ;
		if(bAsk || bPopup) {
			spp.edit().putLong(LASTASKNOTIFICATION, now).apply();
		}
		if(bPopup) {
			showQuestionPopUpMain(new TranslateText("interface.enable_notification",R.string.enable_notification));
		}
		return bPopup ;
	}


	public long currentCategory() {
		return 0;
	}

	public long currentNewsId() {
		return 0;
	}

	/**
	 * Screen name passed to the screen manager on resume and pause; subclasses override it with
	 * the id and category hooks above.
	 */
	public String currentPageName() {
		return null;
	}
	protected void updateTranslations(TextService textService) {
		// Do nothing
	}
	/**
	 * Initialize values for broadcast receivers
	 */
	private void initGcm() {

		// Shows a push message as a success pop-up only when both title and body extras are
		// present.
		mGcmBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String title = intent.getStringExtra("title");
				String msg = intent.getStringExtra("body");
				if(title!=null && msg!=null) {
					showSuccessPopUpMain(new TranslateText(String.format("%s\n\n%s", title, msg),R.string.notification_popup, true),new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
				}
			}
		};

		if (hasToRegisterHasMessage()) {

			// Created only for activities that pass hasToRegisterHasMessage, so it stays null
			// elsewhere and must not be registered there.
			hasMessageBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					//aviertir du message
					showQuestionPopUpMain(new TranslateText("interface.coaching_has_message",R.string.KEY_COACHING_HAS_MESSAGES));
				}
			};
		}
	}

	/**
	 * Check if activity is none of the login, intro, remind password, subscribe, coaching quizz and file viewer activities
	 * @return true if activity has to register for coaching messages, false otherwise
	 */
	private boolean hasToRegisterHasMessage() {
		// The same test is used when creating, registering and unregistering the coaching
		// receiver, which keeps the three steps consistent.
		return !(this instanceof LoginActivity || this instanceof IntroActivity || this instanceof RemindPasswordActivity
				|| this instanceof SubscribeActivity || this instanceof CoachingQuizzActivity || this instanceof FileViewerActivity);
	}

	private void registerNotification() {

		//BroadcastReceiver to get notification when it is sent
		LocalBroadcastManager.getInstance(this).registerReceiver(mGcmBroadcastReceiver, new IntentFilter("7SRECEIVE_NOTIFICATION"));

		if (hasToRegisterHasMessage()) {

			//BroadcastReceiver to get hasMessage notification sent by coaching
			LocalBroadcastManager.getInstance(this).registerReceiver(hasMessageBroadcastReceiver, new IntentFilter("HAS_MESSAGES"));
		}
	}

	/**
	 * Sends the current messaging token with the subscriber id and enabled flag to the setToken
	 * request; the local user setting changes only after the server succeeds, and failures are
	 * ignored.
	 */
	public void enableNotification(final int enable) {
		String token = FirebaseInstanceId.getInstance().getToken();
		SevenAPI sevenAPI;
		HashMap params = new HashMap<>();
		CallbackInterface callback;
		params.put("userid",User.getInstance().getAbonneId()) ;
		params.put("token", token) ;
		params.put("device", "android") ;
		params.put("enabled", enable+"") ;

		callback = new CallbackInterface() {
			@Override
			public void onFailure(DataError dataError) {
			}

			@Override
			public void onSuccess(DataObject dataObject) {
				User.getInstance().setNotification(enable);
			}
		};
		sevenAPI = new SevenAPI((Application)BaseActivity.this.getApplication(), "setToken", params,null, callback);
		sevenAPI.getReq();
	}
	/**
	 * Returns true unless the application object is not this app's Application class, in which
	 * case the cast throws and it returns false.
	 */
	protected boolean switchQuizz() {
		try {
			Application app = (Application)getApplication();
			return true ;
		} catch (Exception e) {
			return false ;
		}
	}
	/**
	 * With switchQuizz true the type and count go out as the choixquest and nbquest extras through
	 * goToSpecificQuizz; otherwise the alternative screen receives them as quizzType and quizzNb.
	 */
	public void goToQuizzMyVocabulary(int typeQuiz,int nbQuiz) {
		if(switchQuizz()) {
			Intent intent = new Intent(this, QuizzMyVocabularyActivity.class);
			intent.putExtra("choixquest", typeQuiz);
			intent.putExtra("nbquest", nbQuiz);
			goToSpecificQuizz(intent,0,0);
		} else {
			Intent intent = new Intent(this, QuizVocPersoActivity.class);
			intent.putExtra("quizzType", typeQuiz) ;
			intent.putExtra("quizzNb", nbQuiz) ;
			startActivityForResult(intent, 700);
		}
	}
	protected void goToQuizzVocabulary(long category, long page, long groupid) {
		if(switchQuizz()) {
			goToSpecificQuizz(new Intent(this, QuizzVocabularyActivity.class), (int)page,(int)category);
		} else {
			Intent intent = new Intent(this, VocabularyTestActivity.class);
			intent.putExtra(VocabularyTestActivity.EXTRA_LONG_CATEGORY_ID, page);
			intent.putExtra(VocabularyTestActivity.EXTRA_LONG_PAGE_ID, category);
			intent.putExtra(VocabularyTestActivity.EXTRA_LONG_GROUP_ID, groupid);
			startActivityForResult(intent, 700);
		}
	}


	/**
	 * Does nothing when switchQuizz returns false, as does goToQuizzNews.
	 */
	public void goToQuizzGrammar(int chapter, int question) {
		if(switchQuizz()) {
			goToSpecificQuizz(new Intent(this, QuizzGrammarActivity.class), chapter,question);
		}
	}
	public void goToQuizzNews(int NewsId, int question) {
		if(switchQuizz()) {
			goToSpecificQuizz(new Intent(this, QuizzNewsActivity.class), NewsId,question);
		}
	}

	/**
	 * All quiz screens are started with request code 700, so subclasses can handle their results
	 * in one place.
	 */
	public void goToSpecificQuizz(Intent intent, int sourceid, int pageid) {
		intent.putExtra("sourceid", sourceid);
		intent.putExtra("pageid", pageid) ;
		startActivityForResult(intent, 700);
	}
}
