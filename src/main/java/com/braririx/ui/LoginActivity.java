/*
 * Login screen: the user enters name and password, and validation sends a login request whose
 * override is postData(DataProvider, DataProviderCallback). handlePostResponse receives the
 * UserData and either opens an attendance screen or stores the account and shows, in turn, an
 * update prompt, a notification or rate prompt, or goes straight to finalActionAfterLogin. Dialog
 * answers come back through the alertQuestionRes overloads, which tell dialogs apart by their
 * translated message text. A GoogleApiClient connected in onStart records the last known location.
 */
package com.braririx.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.braririx.Application;
import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.TextService;
import com.braririx.UserService;
import com.braririx.Utils;
import com.braririx.data.API.User;
import com.braririx.data.BackgroundService;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.MyLocationManager;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.UserData;
import com.braririx.ui.base.BaseActivity;
import com.braririx.ui.support.MandatoryFieldsWatcher;

import java.util.Calendar;

public class LoginActivity extends BaseActivity<DataObject> implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	private UserData userData;
	/**
	 * Set when the user chooses to update from the store; the next handlePostResponse call is then
	 * ignored and the flag cleared.
	 */
	private boolean onResult = false;
	/**
	 * Built in onCreate, connected in onStart and disconnected in onPause, so it must exist before
	 * onStart runs.
	 */
	private GoogleApiClient mGoogleApiClient;
	private MandatoryFieldsWatcher watcher;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final ConstraintLayout all = (ConstraintLayout)findViewById(R.id.view_login);
		// Tapping the background hides the soft keyboard.
		all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Utils.hide_keyboard_from(getApplicationContext(), all);
				
			}
		});
		
		getPasswordView().setTransformationMethod(new PasswordTransformationMethod());
		
		Button validate_button = (Button) findViewById(R.id.login_button_validate);
		
		// Both inputs are registered with the watcher that receives validate_button.
		watcher = new MandatoryFieldsWatcher(validate_button);
		watcher.addEditText(getUserNameView());
		watcher.addEditText(getPasswordView());

		// Must run here because onStart calls connect on the client.
		buildGoogleApiClient();
	}


	/**
	 * Password input
	 * @return
	 */
	public EditText getPasswordView() {
		// Looked up on every call; updateTranslations checks for null in case the layout lacks the
		// id.
		return (EditText) findViewById(R.id.edit_password);
	}
    

	/**
	 * Remember me CheckBox
	 * @return
	 */
	public CheckBox getRememberMeView() {
		return (CheckBox) findViewById(R.id.login_checkbox_remember_me);
	}

	/**
	 * Username input
	 * @return
	 */
	public EditText getUserNameView() {
		return (EditText) findViewById(R.id.edit_user_name);
	}

	
	public void doRemindPassword(final View view) {
		// Without a connection the NO_NETWORK error is shown instead of opening the screen; the
		// zero transitions disable the animation.
		if (Support.isConnection(LoginActivity.this)) {
			final Intent nextActivity = new Intent(this, RemindPasswordActivity.class);
			startActivity(nextActivity);
			overridePendingTransition(0, 0);
		} else
			Support.handleError(LoginActivity.this, DataError.NO_NETWORK, false);
	}

	/**
	 * onClick handler
	 * @param view : clic view
	 */
	public void doValidate(final View view) {
		// An unchecked remember-me clears the stored account before the request is sent.
		if (!getRememberMeView().isChecked()) {
			Support.getUserService(this).removeUserAccount();
		}
		postData();
	}

	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();      
        // Update textView
        updateTranslations(Support.getTextService(this));
        // Get Saved user
        if(!isLoadedFromSavedInstance()) {
        	setUserFromAccount();
        }
    }
    
	@Override
	protected boolean postData(final DataProvider dataProvider, final DataProviderCallback callback) {
		// Sends name, password, interface language and user info JSON; the provider's return value
		// is passed through.
		return dataProvider.login(getUserNameView().getText().toString(),
				getPasswordView().getText().toString(),
				Support.getTextService(this).getLanguage(), Support.getUserInfoAsJSON(this), callback);
	}
	
	@Override
	protected void handlePostResponse(DataObject dataObject) {
		if(onResult) {
			onResult = false;
			return;
        }
		
		// Any non-UserData response is ignored without navigation.
		if (!(dataObject instanceof UserData))
			return;

		this.userData = (UserData) dataObject;

        /* Verif attendances */
        if(User.getInstance().getAttendances()!= null && !User.getInstance().getAttendances().equalsIgnoreCase("")){
            if (User.getInstance().getAttendances().equalsIgnoreCase("SA")){
                /* Attendance SA */
                Intent listAttendancesSA = new Intent(this, AttendancesSAActivity.class);
                startActivity(listAttendancesSA);
            } else {
                /* Attendance SIM */
                Intent listAttendancesSIM = new Intent(this, AttendancesActivity.class);
                startActivity(listAttendancesSIM);
            }
        }
        else {
            // Arguments are positional, so their order must match the UserAccount constructor.
            UserService.UserAccount ua = new UserService.UserAccount(userData.getId(),
                    userData.getName(),
                    userData.getFirstName(),
                    userData.getLastName(),
                    userData.getPassword(),
                    userData.getLanguage(),
                    userData.isEvaluationTestCompleted(),
                    userData.isAllowed(),
                    userData.isAllowedToChat(),
                    userData.getTaughtLanguage(),
                    userData.getAbonnId(),
                    userData.getCreditsVoiceDispo(),
                    userData.isCommentAvailable(),
                    userData.getAvatar(),
                    userData.getVersion(),
                    userData.isBSAvailable(),
                    userData.isPSAvailable(),
                    userData.isFDAAvailable(),
                    userData.isMVDAvailable(),
                    userData.isTammyAvailable(),
                    userData.isNewsThemeAvailable(),
                    userData.getWSDomain(), userData.getNbMax(),
                    userData.getDatasTypeMedia(),
                    userData.isAttendancesAvailable(),
                    userData.getTime_min(),
                    userData.getTime_max(),
                    userData.getTime_length(),
                    userData.isSwitchCoursTel()  );
            // With remember-me the account is stored; otherwise the fields are cleared and only a
            // temporary account is kept.
            if (getRememberMeView().isChecked())
                Support.getUserService(this).updateUserAccount(ua);
            else {
                // Reset views
                getUserNameView().setText("");
                getPasswordView().setText("");
                Support.getUserService(
                        this).updateTempUserAccount(ua);
            }
            // No rate check needed after login
            ((Application) getApplication()).needCheckRate = false;

            // Save ws_domain already here.
            checkWsDomain(userData.getWSDomain());

            // lastAskRate is stored in seconds, so the update prompt can't reappear for two days.
            // askRate runs only if askNotifications returns false; if either returns true,
            // finalActionAfterLogin waits for the dialog answer.
            if(haveToAskForUpdate(userData.getVersion())) {
                Utils.getSP().edit().putLong("lastAskRate", System.currentTimeMillis() / 1000L).apply();
                showAlertUpdate();
            }
             else if(askNotifications() || askRate() ) {

            } else finalActionAfterLogin();
        }
	}

	/**
	 * Redirect to a final activity
	 */
	private void finalActionAfterLogin() {
		// An unfinished evaluation test sends an empty or "ENG" taught language to
		// TestAdaptatifActivity and any other language to QuizActivity with evaluationTest=1. A
		// null userData or a finished test goes to MainActivity.
		if (userData != null && !userData.isEvaluationTestCompleted()) {
			String tLang = userData.getTaughtLanguage();
			if(tLang.isEmpty() || tLang.toUpperCase().equalsIgnoreCase("ENG")) {
				//Intent to test adaptatif
				startActivity(new Intent(this, TestAdaptatifActivity.class));
			} else {
				final Intent quiz = new Intent(this, QuizActivity.class);
				//Evaluation test
				quiz.putExtra("evaluationTest", 1);
				startActivity(quiz);
			}
		}
		else
			startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	protected void updateTranslations(final TextService textService) {
		super.updateTranslations(textService);
		// Each text is looked up by key, with the string resource as fallback.
		Support.setText(this, R.id.welcome, "interface.login_welcome", R.string.KEY_LOGIN_WELCOME, false);
		if (getUserNameView() != null)
			getUserNameView().setHint(Utils.firstUCase(Support.getText(this, "interface.txt_identifiant", R.string.login_label_user_name)));
		if (getPasswordView() != null)
			getPasswordView().setHint(Utils.firstUCase(Support.getText(this, "interface.txt_mot_de_passe", R.string.login_label_password)));
		Support.setText(this, R.id.login_checkbox_remember_me, "interface.remember", R.string.login_checkbox_remember_me, false);
		Support.setText(this, R.id.login_link_password_forgotten, "interface.login_forgot_password", R.string.KEY_PASSWORD_FORGOT, false);
		final Button btLogin = (Button) findViewById(R.id.login_button_validate);
		if (btLogin != null)
			btLogin.setText(Utils.firstUCase(Support.getText(this, "interface.signinlbl", R.string.login_button_validate)));
		final TextView version = (TextView)findViewById(R.id.version);
		Utils.setVersion(version, this);
	}

	private void setUserFromAccount() {
		final UserService.UserAccount account = Support.getUserService(this).getUserAccount(true);
		// A stored account fills both fields and ticks remember-me; without one the box is
		// unticked.
		if (account != null) {
			getRememberMeView().setChecked(true);
			getUserNameView().setText(account.getName());
			getPasswordView().setText(account.getPassword());
		} else
			getRememberMeView().setChecked(false);
	}

	@Override
	public void onConnected(Bundle bundle) {
		
		// Returns without reading a location unless fine or coarse location permission is granted.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        	return;
		Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		// The last known location can be null, in which case nothing is stored.
		if (currentLocation != null) 
			MyLocationManager.getIntance(this).setLastLocationGPS(currentLocation);
	}

	/**
	 * Check if version name on server is the same in user APP
	 * @param newVersion
	 * @return true if different
	 */
	private Boolean haveToAskForUpdate(String newVersion) {
		String version = Support.getApplicationVersion(this);
		
		// True only when both versions are non-empty and differ, ignoring case, and the last
		// prompt is more than 172800 seconds (2*24*60*60) old. Example: lastAskRate 1000 with now
		// 173801 gives 174800 < 173801, false; an unset lastAskRate of 0 asks at once.
		if(newVersion != null 
				&& !newVersion.equalsIgnoreCase("") 
				&& version != null 
				&& !version.equalsIgnoreCase("") 
				&& !newVersion.equalsIgnoreCase(version)) {
			long lastAskRate = Long.valueOf(Utils.getSP().getLong("lastAskRate", 0)); 
			if((lastAskRate + (2 * 24 * 60 * 60)) < (System.currentTimeMillis() / 1000L))
				return true;
		}
			return false;
	}

	@Override
	protected void alertQuestionRes(Dialog dialog, final Boolean updateStuff) {
		super.alertQuestionRes(dialog, updateStuff);

		TextView textContent = (TextView) dialog.findViewById(R.id.message);
		// The dialog is identified by its message text, so this matching depends on the current
		// translation of each key.
		if (textContent.getText().toString().equalsIgnoreCase(Support.getText(this, "interface.update_available", R.string.update_available))) {
			updateStuff(updateStuff);
		} else if (textContent.getText().toString()
				.equalsIgnoreCase(Support.getText(this, "interface.enable_notification", R.string.enable_notification))) {
			// Both answers continue to finalActionAfterLogin; only "yes" enables notifications.
			if (updateStuff){
				enableNotification(1);
			}
			finalActionAfterLogin();
		}
	}

	@Override
	protected void alertQuestionRes(final Dialog dialog, final int res) {
		super.alertQuestionRes(dialog, res);

		TextView textContent = (TextView) dialog.findViewById(R.id.message);
		// Preference keys are prefixed with the account's abonn id, so choices are kept per
		// account. Answer 0 stops further prompts; 1 opens the store and stops prompts without
		// continuing here; any other answer stores a new first-launch time in milliseconds.
		if (textContent.getText().toString().equalsIgnoreCase(Support.getText(this, "interface.rate_app", R.string.rate_app))) {
			UserService.UserAccount user = Support.getUserService(this).getUserAccount();
			String accountAbonnId = user.getAbonnId();
			final SharedPreferences.Editor editor = Utils.getSP().edit();
			switch (res) {
			case 0:
				editor.putBoolean(accountAbonnId + "dontshowagain", true);
				editor.commit();
				finalActionAfterLogin();
				break;
			case 1:
				showInStore();
				editor.putBoolean(accountAbonnId + "dontshowagain", true);
				editor.commit();
				break;
			default:
				editor.putLong(accountAbonnId + "date_firstlaunch", System.currentTimeMillis());
				editor.commit();
				finalActionAfterLogin();
				break;
			}
		}
	}

	protected void updateStuff(boolean updateStuff) {

		if(updateStuff) {
			// The flag is set before opening the store so the next post response is skipped.
			onResult = true;
			showInStore();
		} else
			finalActionAfterLogin();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 continues to finalActionAfterLogin.
		if(requestCode == 1)
			finalActionAfterLogin();

	}

	@Override
	public void onConnectionSuspended(int i) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Check ws_domain has been changed for login
	 * @param newWS
	 */
	private void checkWsDomain(String newWS) {
		// If new ws_domain is not empty
		if (newWS != null && !newWS.equalsIgnoreCase("")) {
			// Get old ws_domain
			String ws = Utils.getSP().getString("WSDOMAIN", null);
			// Check if ws_domain is different
			if(!newWS.equalsIgnoreCase(ws))
				// Save new ws_domain
				Utils.getSP().edit().putString("WSDOMAIN", newWS).apply();
		}
	}

	/**
	 * This method schedules News Update
	 */
	private void scheduleNewsUpdate() {
		/* Check for news update */
		Intent sIntent = new Intent(getApplicationContext(), BackgroundService.class);
		// FLAG_CANCEL_CURRENT replaces any pending intent with request code 2222; the alarm fires
		// 10 seconds from now and wakes the device.
		PendingIntent sPendingIntent = PendingIntent.getService(getApplicationContext(), 2222, sIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar sCalender = Calendar.getInstance();
		sCalender.add(Calendar.SECOND, 10);
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, sCalender.getTimeInMillis(), sPendingIntent);
	}
}
