/*
 * Drives the app's account flows end to end under Robolectric, starting each test from the login
 * screen that setup opens. A test types credentials or fills a form, then checks which screen
 * starts next, which dialog shows and which requests StandInServer recorded. The private helpers
 * wrap AppRun: one logs in and launches the next activity in a single call, one reads an alert's
 * message, and one searches the cache directory. Offline tests set the shadow
 * ConnectivityManager's active network to null and later restore it. They also clear or reset
 * StandInServer's records so that later checks see only the requests made afterwards.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braririx.ui.AttendancesActivity;
import com.braririx.ui.AttendancesSAActivity;
import com.braririx.ui.LoginActivity;
import com.braririx.ui.MainActivity;
import com.braririx.ui.QuizActivity;
import com.braririx.ui.RemindPasswordActivity;
import com.braririx.ui.SubscribeActivity;
import com.braririx.ui.TestAdaptatifActivity;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The account jobs, from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/**
	 * The login activity opened fresh before each test; every login types into it, and the offline
	 * tests also use it to reach system services and send connectivity broadcasts.
	 */
	private Activity login;

	@Before
	public void startApp()
	{
		// If the app does not open on the login screen, every test fails here in setup rather than
		// at a later, less telling step.
		login = AppRun.startApp();
		assertEquals(LoginActivity.class, login.getClass());
	}

	/**
	 * Types the credentials into the shared login screen, then launches whichever activity it
	 * started next and returns it for the caller to check its class. Calling it several times in
	 * one test reuses that same login screen, as the four-user test does.
	 */
	private Activity logIn(String user, String password, boolean remember)
	{
		AppRun.logIn(login, user, password, remember);
		return AppRun.launch(AppRun.nextStarted(login));
	}

	/**
	 * AlertDialog has no public getter for its message, so the Robolectric shadow supplies it.
	 */
	private static String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	private static int visibility(Activity screen, int id)
	{
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void loginWithPlacementTestDoneOpensMainMenuInServerTexts()
	{
		// remember is true so that the account, password included, is stored for the user-service
		// check at the end.
		Activity main = logIn("anna", "anna-pass", true);

		assertEquals(MainActivity.class, main.getClass());
		assertTrue(AppRun.reached("login") && AppRun.reached("GetUserRights"));
		// The password travels in a form body, not in the URL.
		assertEquals("POST", AppRun.lastRequest("login").get("_http"));
		// The user's flags decide the drawer's rows.
		assertEquals(View.VISIBLE, visibility(main, R.id.ctProSkills));
		assertEquals(View.VISIBLE, visibility(main, R.id.ctMVD));
		assertEquals(View.GONE, visibility(main, R.id.ctChat));
		assertEquals(View.GONE, visibility(main, R.id.ctAttendances));
		// Texts come from the server's translations in the user's mother tongue.
		assertEquals("Mon profil", ((TextView) main.findViewById(R.id.title_l4_sub_profil)).getText().toString());
		// The remembered account is stored with its password.
		assertEquals("anna-pass", Support.getUserService(main).getUserAccount().getPassword());
	}

	@Test
	public void loginOpensPlacementTestOrAttendancesFirst()
	{
		// The four users differ only in what the server returns for them, and each must land on a
		// different first screen, all from the one login screen.
		assertEquals(TestAdaptatifActivity.class, logIn("ben", "ben-pass", false).getClass());
		assertEquals(QuizActivity.class, logIn("carla", "carla-pass", false).getClass());
		assertEquals(AttendancesActivity.class, logIn("david", "david-pass", false).getClass());
		assertEquals(AttendancesSAActivity.class, logIn("emma", "emma-pass", false).getClass());
	}

	@Test
	public void wrongPasswordShowsServerErrorAndStaysOnLogin()
	{
		// AppRun.logIn is called directly rather than through the helper, because no next activity
		// should be launched.
		AppRun.logIn(login, "anna", "wrong", false);

		assertEquals("Wrong username or password.", message(AppRun.shownAlert()));
		// A null next intent and a login screen that is not finishing together show that the
		// refusal kept the user on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		((EditText) login.findViewById(R.id.edit_password)).setText("");
		// Emptying the password must disable validation, so the button's enabled state has to
		// follow the fields' contents.
		assertFalse(login.findViewById(R.id.login_button_validate).isEnabled());
	}

	@Test
	public void remindPasswordGivesServerMessageOrError()
	{
		login.findViewById(R.id.login_link_password_forgotten).performClick();
		Activity remind = AppRun.launch(AppRun.nextStarted(login));
		assertEquals(RemindPasswordActivity.class, remind.getClass());

		((EditText) remind.findViewById(R.id.edit_email)).setText("ben.dupont@example.com");
		remind.findViewById(R.id.button_validate).performClick();
		assertEquals("A password reminder has been sent to ben.dupont@example.com.", message(AppRun.shownAlert()));
		assertFalse(remind.isFinishing());

		// The first alert is dismissed before the second try, so the message read afterwards
		// belongs to the dialog that try opened.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) remind.findViewById(R.id.edit_email)).setText("nobody@example.com");
		remind.findViewById(R.id.button_validate).performClick();
		assertEquals("No account uses this e-mail address.", message(AppRun.shownAlert()));
	}

	private static void register(Activity subscribe, String user, String code)
	{
		// The form is filled only after the country spinner has at least one entry, that is, after
		// its list has loaded.
		AppRun.waitUntil(() -> ((android.widget.Spinner) subscribe.findViewById(R.id.spinner_country)).getCount() > 0);
		((EditText) subscribe.findViewById(R.id.edit_first_name)).setText("Gina");
		((EditText) subscribe.findViewById(R.id.edit_last_name)).setText("Rossi");
		((EditText) subscribe.findViewById(R.id.edit_user_name)).setText(user);
		((EditText) subscribe.findViewById(R.id.edit_password)).setText("gina-pass");
		((EditText) subscribe.findViewById(R.id.edit_password_confirmation)).setText("gina-pass");
		((EditText) subscribe.findViewById(R.id.edit_email)).setText("gina.rossi@example.com");
		((EditText) subscribe.findViewById(R.id.edit_activation_code)).setText(code);
		subscribe.findViewById(R.id.register_button_validate).performClick();
	}

	@Test
	public void registerWithActivationCodeThenLogIn()
	{
		// The subscribe screen is built directly with Robolectric instead of being reached from
		// the login screen.
		Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
		register(subscribe, "gina", "WRONG-CODE");
		assertEquals("This access code is not valid.", message(AppRun.shownAlert()));

		// The same form is submitted twice with user gina; only the activation code changes
		// between the refused try and the accepted one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		register(subscribe, "gina", "ENG-START-2024");
		assertEquals(QuizActivity.class, AppRun.launch(AppRun.nextStarted(subscribe)).getClass());

		// The newly registered account logs in through the shared login screen and reaches the
		// adaptive test, not the quiz that followed registration.
		Activity next = logIn("gina", "gina-pass", false);
		assertEquals(TestAdaptatifActivity.class, next.getClass());
	}

	@Test
	public void offlineLoginUsesRememberedAccount()
	{
		// This first online login with remember set stores the account that the offline attempt
		// below must match.
		logIn("anna", "anna-pass", true);
		ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, code reading the ConnectivityManager sees the device as
		// offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Clearing the records confines the reached check below to the second, offline login.
		StandInServer.clearRequests();

		assertEquals(MainActivity.class, logIn("anna", "anna-pass", true).getClass());
		assertFalse(AppRun.reached("login"));
	}

	/**
	 * Searches the directory tree recursively for an entry whose name contains the method name, so
	 * a matching directory counts as well. listFiles returns null for a plain file, which the
	 * empty array turns into the end of that branch.
	 */
	private static boolean cached(File dir, String method)
	{
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files)
			if (file.getName().contains(method) || cached(file, method))
				return true;
		return false;
	}

	@Test
	public void logoutEndsSessionClearsCacheAndReturnsToLogin()
	{
		Activity main = logIn("anna", "anna-pass", false);
		// The session id is read before logout so it can be matched against the sessionid of the
		// recorded logout request.
		String session = com.braririx.data.API.User.getInstance().getSession();
		// The wait makes sure a news feed response is cached, so the final check shows that logout
		// removed something that existed.
		AppRun.waitUntil(() -> cached(main.getCacheDir(), "newsfeedGet"));

		main.findViewById(R.id.bt_logout).performClick();
		// Logout asks for confirmation; the positive button confirms it.
		AppRun.shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AppRun.waitUntil(() -> AppRun.reached("logout"));
		boolean ended = false;
		// The OR keeps a match once found, so any logout request carrying the old session passes.
		for (Map<String, String> request : StandInServer.requests())
			ended |= "logout".equals(request.get("method")) && session.equals(request.get("sessionid"));
		assertTrue(ended);
		assertTrue(main.isFinishing());
		// The main screen finishes while the login screen, alive since setup, stays alive for the
		// user to return to.
		assertFalse(login.isFinishing());
		assertFalse(cached(main.getCacheDir(), "newsfeedGet"));
	}

	@Test
	public void returningToForegroundChecksNotificationsAndMessages()
	{
		Activity main = logIn("fanny", "fanny-pass", false);

		// fanny's data gives one item for the attendance badge, which becomes visible only once
		// the asynchronous check has answered.
		AppRun.waitUntil(() -> ((TextView) main.findViewById(R.id.pastille_attendances)).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) main.findViewById(R.id.pastille_attendances)).getText().toString());
		assertTrue(AppRun.reached("setuserlastdate"));
		AppRun.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.braririx.ui.dialog.PopUpDialog);
	}

	@Test
	public void expiredSessionLeadsBackToLogin()
	{
		MainActivity main = (MainActivity) logIn("anna", "anna-pass", false);
		// After the reset StandInServer no longer knows the session the app holds, so the next
		// data load gets the expired-session answer.
		StandInServer.reset();

		main.loadData();
		AlertDialog dialog = AppRun.shownAlert();
		assertEquals("Votre session a expiré. Veuillez vous reconnecter.", message(dialog));
		// The login screen is started only when this alert is confirmed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void offlineLoginRefusedWithoutMatchingRememberedAccount()
	{
		logIn("anna", "anna-pass", true);
		ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		AppRun.logIn(login, "anna", "other-pass", true);
		// Only a non-empty message is required, so the test does not depend on the wording of the
		// offline refusal.
		assertFalse(message(AppRun.shownAlert()).isEmpty());
		// No next activity means a password differing from the remembered one was not accepted
		// offline.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void offlineRecordsReplayedAfterSilentLoginWhenNetworkReturns() throws InterruptedException
	{
		logIn("anna", "anna-pass", true);
		ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back when the network should return.
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The broadcast is what tells the app's connectivity receivers about the change made
		// through the shadow.
		login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.logIn(login, "anna", "anna-pass", true);
		// start returns the controller, so the test can pause the main screen itself.
		ActivityController<Activity> main = AppRun.start(AppRun.nextStarted(login));
		// A page view of at least a second is recorded when the screen is left; offline it is kept.
		Thread.sleep(1100);
		// Pausing leaves the screen, which records the page view while still offline.
		main.pause();
		// Cleared after the pause, so the first recorded request is whatever the app sends once it
		// is back online.
		StandInServer.clearRequests();

		shadowOf(connectivity).setActiveNetworkInfo(online);
		login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		AppRun.waitUntil(() -> AppRun.reached("settimespent"));
		// The silent login must come before the replayed time-spent record, and its userinfo must
		// carry appversion.
		Map<String, String> relogin = StandInServer.requests().get(0);
		assertEquals("login", relogin.get("method"));
		assertTrue(relogin.get("userinfo").contains("appversion"));
	}
}
