/*
 * Robolectric tests of video calls between anna, the app's logged-in user, and ben, played by a
 * Party that opens its own OpenTok session. connect() logs in, starts the app's OpenTok support
 * and waits until each side knows the other's connection. From then on the sides talk only through
 * typed signals, which ben records as "type:data", and through published streams. Tests drive the
 * incoming call dialog, the call screen and the video chat screen by their buttons, and they check
 * the signals ben received and the requests StandInServer recorded. leave() disconnects both sides
 * after each test.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.opentoksupport.SessionData;
import com.braririx.opentoksupport.TokenGenerator;
import com.braririx.ui.videocall.VideoCallActivity;
import com.braririx.ui.videocall.VideoCallMainFragment;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * Video calls on the OpenTok stand-in: the app's side is started as its host does
 * (Application.startOpenTok); the test plays the other party (ben, 1002) through a second session.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest
{
	/**
	 * Tag the incoming call dialog fragment is added under; dialog() finds it by this tag.
	 */
	private static final String DIALOG_TAG = "incommingCallDialog";

	/** The other party: a second session of the same OpenTok session id, recording what it hears. */
	private static final class Party implements Session.SessionListener, Session.SignalListener, Session.ConnectionListener
	{
		final Session session;
		/**
		 * Signals ben received, each as type:data in arrival order.
		 */
		final List<String> signals = new ArrayList<>();
		/**
		 * Streams ben receives; a stream is dropped from the list when it ends.
		 */
		final List<Stream> streams = new ArrayList<>();
		/**
		 * The app's connection, kept when its connection data holds 1001; null until then, and the
		 * only target of send.
		 */
		Connection app;

		Party(Context context)
		{
			// The same config values the app reads, so both sides join one session.
			String key = Helper.getConfigValue(context, "opentok_api_key");
			String sessionId = Helper.getConfigValue(context, "opentok_session_id");
			session = new Session.Builder(context, key, sessionId).build();
			session.setSessionListener(this);
			session.setSignalListener(this);
			session.setConnectionListener(this);
			// Seconds since the epoch: the token is valid from now for 3600 seconds.
			int now = (int) (System.currentTimeMillis() / 1000L);
			session.connect(TokenGenerator.generateToken(key, sessionId, Helper.getConfigValue(context, "opentok_api_secret"),
					new SessionData(1002, "ben", ""), now, now + 3600));
		}

		void send(String type, String data)
		{
			// Signals go to the app's connection only, so connect() must have found it first.
			session.sendSignal(type, data, app);
		}

		@Override public void onConnected(Session session) { }
		@Override public void onDisconnected(Session session) { }
		@Override public void onStreamReceived(Session session, Stream stream) { streams.add(stream); }
		@Override public void onStreamDropped(Session session, Stream stream) { streams.remove(stream); }
		@Override public void onError(Session session, OpentokError error) { }
		@Override public void onSignalReceived(Session session, String type, String data, Connection connection) { signals.add(type + ":" + data); }
		@Override public void onConnectionCreated(Session session, Connection connection) { if (connection.getData().contains("1001")) app = connection; }
		@Override public void onConnectionDestroyed(Session session, Connection connection) { }
	}


	/**
	 * Set by connect() and read by leave(), so a test that never connects leaves both null.
	 */
	private Application app;
	private Party ben;

	/** The device's side: the player knows the ringtone's length. */
	@Before
	public void ringtoneCanPlay()
	{
		// Every data source is given 3000 ms so the ringtone player can prepare whatever sound it
		// is handed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@After
	public void leave()
	{
		// ben leaves first, then the app stops OpenTok; five seconds of clock let the work these
		// disconnects start run before the next test.
		if (ben != null)
			ben.session.disconnect();
		if (app != null)
			app.stopOpenTok();
		AppRun.advance(Duration.ofSeconds(5));
	}

	/** anna logs in, her host starts OpenTok, and ben connects; both see each other. */
	private FragmentActivity connect()
	{
		FragmentActivity main = (FragmentActivity) AppRun.logInFromStart("anna");
		app = (Application) main.getApplication();
		OpenTokSupport openTok = app.startOpenTok(main, 0, 0);
		ben = new Party(main);
		// Each side must have seen the other: ben needs the app's connection to signal it, and the
		// app needs ben's, keyed by 1002, to answer.
		AppRun.waitUntil(() -> ben.app != null && openTok.connectionsListByUsersIds.containsKey("1002"));
		return main;
	}

	private static IncomingCallMessageService.IncomingCallDialogFragment dialog(FragmentActivity screen)
	{
		// Null while no incoming call dialog is shown.
		return (IncomingCallMessageService.IncomingCallDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
	}

	private static String dialogText(FragmentActivity screen)
	{
		View view = dialog(screen).getView();
		// The dialog shows its message in one of two text views; the visible one is read.
		TextView shown = view.findViewById(R.id.dialogText).getVisibility() == View.VISIBLE
				? view.findViewById(R.id.dialogText) : view.findViewById(R.id.dialogText1);
		return shown.getText().toString();
	}

	/** ben calls; anna accepts in the dialog and the call screen opens. */
	private VideoCallActivity acceptCall(FragmentActivity main)
	{
		ben.send("Notification", "CALL");
		// The dialog must have its view before its buttons can be clicked.
		AppRun.waitUntil(() -> dialog(main) != null && dialog(main).getView() != null);
		dialog(main).getView().findViewById(R.id.acceptIncomingCallButton).performClick();
		VideoCallActivity call = AppRun.launch(AppRun.nextStarted(main));
		// ben's screen, like anna's, publishes once it has its own listeners: after anna's stream came
		AppRun.waitUntil(() -> ben.streams.size() == 1);
		ben.session.publish(new Publisher.Builder(main).name("BEND").build());
		// BEND names ben's stream; the call is ready once anna's subscriber view holds a child for
		// it.
		AppRun.waitUntil(() -> ((ViewGroup) call.findViewById(R.id.subscriberView)).getChildCount() > 0);
		return call;
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void invitationShowsIncomingCallDialogAndRings()
	{
		// The sound turned down: the call vibrates.
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// A music volume of 0 makes the call vibrate rather than ring, which the vibrator shadow
		// then shows.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		FragmentActivity main = connect();
		ben.send("Notification", "CALL");
		AppRun.waitUntil(() -> dialog(main) != null && dialog(main).getView() != null);
		assertEquals("Incoming call from ben", dialogText(main));
		assertEquals(View.VISIBLE, dialog(main).getView().findViewById(R.id.dialogButtonControls).getVisibility());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void acceptingOpensCallWithOthersStream()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		assertTrue(ben.signals.contains("Notification:CALLACCEPTED"));
		// The call screen shows the other party's login in capitals.
		AppRun.waitUntil(() -> text(call, R.id.CalledUserLogin).equals("BEN"));
		assertTrue(text(call, R.id.rolePlayTextView).length() > 0);
	}

	private static List<String> chat(VideoCallActivity call)
	{
		// Rows are built from the adapter each time, so the list reflects messages as they arrive.
		ListView list = call.findViewById(R.id.textMessagesListView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.videoCallTextMessageRowTextView)).getText().toString());
		return rows;
	}

	@Test
	public void textMessagesPassBothWays() throws Exception
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		AppRun.waitUntil(() -> text(call, R.id.CalledUserLogin).equals("BEN"));

		EditText field = call.findViewById(R.id.textMessageEditText);
		// The text holds ?, %, & and spaces, which must survive URL encoding both ways.
		field.setText("Shall we start? 50% done & more");
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// URLEncoder with UTF-8 gives Shall+we+start%3F+50%25+done+%26+more, the data ben must
		// receive.
		String sent = "Message:" + URLEncoder.encode("Shall we start? 50% done & more", "UTF-8");
		AppRun.waitUntil(() -> ben.signals.contains(sent));
		assertEquals("", field.getText().toString());

		ben.send("Message", URLEncoder.encode("Yes, room 4 & 5", "UTF-8"));
		AppRun.waitUntil(() -> chat(call).size() == 2);
		// Own messages carry the prefix Me, the other's carry his login, and ben's encoded text is
		// shown decoded.
		assertEquals("Me : Shall we start? 50% done & more", chat(call).get(0));
		assertEquals("ben : Yes, room 4 & 5", chat(call).get(1));
	}

	@Test
	public void hangingUpEndsCallForBoth()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		call.findViewById(R.id.endCallButton).performClick();
		AppRun.waitUntil(() -> ben.signals.contains("Notification:CALLSTOPPED"));
		assertTrue(call.isFinishing());
	}

	@Test
	public void otherHangingUpClosesCallScreen()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		ben.send("Notification", "CALLSTOPPED");
		AppRun.waitUntil(call::isFinishing);
		// The end notice is shown on the call screen, in a dialog found by the same tag.
		assertEquals("The call has ended.", dialogText(call));
	}

	@Test
	public void decliningAnswersCallCancelled()
	{
		FragmentActivity main = connect();
		ben.send("Notification", "CALL");
		AppRun.waitUntil(() -> dialog(main) != null && dialog(main).getView() != null);
		dialog(main).getView().findViewById(R.id.cancelIncomingCallButton).performClick();
		AppRun.waitUntil(() -> ben.signals.contains("Notification:CALLCANCELLED"));
		AppRun.waitUntil(() -> dialog(main) == null);
		// Declining leaves the app with no call connection.
		assertNull(app.getOpentok().callConnection);
	}

	@Test
	public void busyAnswersUserBusy()
	{
		FragmentActivity main = connect();
		ben.send("Notification", "CALL");
		AppRun.waitUntil(() -> dialog(main) != null && dialog(main).getView() != null);
		dialog(main).getView().findViewById(R.id.busyIncomingCallButton).performClick();
		AppRun.waitUntil(() -> ben.signals.contains("Notification:USERBUSY"));
		AppRun.waitUntil(() -> dialog(main) == null);
	}

	/** anna has 2 minutes: the first minute registered leaves 1, which runs out a minute later. */
	@Test
	public void creditsRunningOutEndCall()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		// A counter at 00:00:59 means the first minute was registered; the request names anna,
		// 1001, and ben, 1002.
		AppRun.waitUntil(() -> text(call, R.id.secondsRemainigLabelTextView).endsWith("00:00:59"));
		assertEquals("1001", AppRun.lastRequest("RegisterVoiceChatTime").get("v_FromUserID"));
		assertEquals("1002", AppRun.lastRequest("RegisterVoiceChatTime").get("v_ToUserID"));

		// 59 more seconds bring the counter from 00:00:59 to 00:00:00, when the call stops and ben
		// is told.
		AppRun.advance(Duration.ofSeconds(59));
		assertTrue(text(call, R.id.secondsRemainigLabelTextView).endsWith("00:00:00"));
		AppRun.waitUntil(() -> ben.signals.contains("Notification:CALLSTOPPED"));
		assertTrue(call.isFinishing());
	}

	@Test
	public void detailsButtonShowsOthersProfile()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		AppRun.waitUntil(() -> text(call, R.id.CalledUserLogin).equals("BEN"));
		call.findViewById(R.id.calledUserContactDetailsButton).performClick();
		AppRun.waitUntil(() -> {
			// The details dialog is polled until its container is visible, not only until the
			// fragment exists.
			DialogFragment details = (DialogFragment) call.getSupportFragmentManager().findFragmentByTag("uDetails");
			return details != null && details.getView() != null
					&& details.getView().findViewById(R.id.userDetailsDialogContainer).getVisibility() == View.VISIBLE;
		});
		View details = call.getSupportFragmentManager().findFragmentByTag("uDetails").getView();
		// The login is shown with a leading space.
		assertEquals(" ben", text(details, R.id.userDetailsDialogLogin));
		assertEquals("Level: 2.0 / 5", text(details, R.id.userDetailsLevelTextView));
		assertEquals("Langue maternelle: Français", text(details, R.id.userDetailsLanguageTextView));
		assertEquals("Profil: Sales representative", text(details, R.id.userDetailsProfileTextView));
		assertEquals("Skills: Negotiation, small talk", text(details, R.id.userDetailSkillsTextView));
	}

	private static int drawn(View button)
	{
		// The drawable resource an image button was last given, which tells the button's state.
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	/** ben is no favourite of anna's: adding makes him one on the server, removing drops him again. */
	@Test
	public void favouriteAddedAndRemovedDuringCall()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		AppRun.waitUntil(() -> text(call, R.id.CalledUserLogin).equals("BEN"));
		View add = call.findViewById(R.id.calledUserAddContactButton);
		// The active add icon means ben is not yet a favourite.
		assertEquals(R.drawable.ic_user_add_active, drawn(add));

		add.performClick();
		AppRun.waitUntil(() -> drawn(add) == R.drawable.ic_user_add_inactive);
		assertEquals("1002", AppRun.lastRequest("AddUserToFavoris").get("v_UserFavorisID"));

		// The gray list button removes him, and the add icon turns active again.
		call.findViewById(R.id.calledUserContactGrayListButton).performClick();
		AppRun.waitUntil(() -> drawn(add) == R.drawable.ic_user_add_active);
		assertEquals("1002", AppRun.lastRequest("RemoveUserFromFavoris").get("v_UserFavorisID"));
	}

	/** The microphone and camera buttons stop what anna's stream carries to ben; pressed again they restore it. */
	@Test
	public void microphoneAndCameraButtonsSwitchTheStream()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		// anna's stream as ben receives it, whose audio and video flags follow her buttons.
		Stream anna = ben.streams.get(0);
		call.findViewById(R.id.muteMicButton).performClick();
		call.findViewById(R.id.webcamControllButton).performClick();
		assertFalse(anna.hasAudio());
		assertFalse(anna.hasVideo());
		// The labels next to the buttons take the same click and turn both back on.
		call.findViewById(R.id.muteMicTextView).performClick();
		call.findViewById(R.id.webcamControllTextView).performClick();
		assertTrue(anna.hasAudio());
		assertTrue(anna.hasVideo());
	}

	/** The report button opens the report dialog, which hands a mail about the call to a mail app. */
	@Test
	public void reportProblemOpensMailChooser()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		call.findViewById(R.id.reportProblemButton).performClick();
		call.findViewById(R.id.reportProblemButton).performClick();
		Intent chooser = AppRun.nextStarted(call);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND mail intent under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertNotNull(call.getSupportFragmentManager().findFragmentByTag("reportEmailDialog"));
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View contactRow(FragmentActivity main, String login)
	{
		// Null before the contact list is shown, or when no row has that login.
		ListView list = main.findViewById(R.id.fragment_video_call_contact_list_view);
		if (list == null)
			return null;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Each row is built fresh from the adapter to read its nick.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.video_call_item_nick).equals(login))
				return row;
		}
		return null;
	}

	/**
	 * The video chat screen, shown by its host: its contact list holds the users on line in the
	 * OpenTok session, with what the server says of them; its chat button calls one, who accepts.
	 */
	@Test
	public void contactListShowsOnlineUserAndCallsHim()
	{
		FragmentActivity main = connect();
		((com.braririx.ui.MainActivity) main).actionCoach(new VideoCallMainFragment(), "Video chat", "interface.video_chat");
		// Three seconds of clock let the screen's timed work run before the list is polled.
		AppRun.advance(Duration.ofSeconds(3));
		AppRun.waitUntil(() -> contactRow(main, "ben") != null);
		// The server is asked about the users online in the session, here only ben, 1002.
		assertEquals("1002", AppRun.lastRequest("GetOnLineChatContacts").get("v_UserIDList"));
		assertTrue(text(contactRow(main, "ben"), R.id.video_call_item_level).endsWith(" 2.0 / 5"));

		contactRow(main, "ben").findViewById(R.id.video_call_item_details_chat_button).performClick();
		// The chat button sends ben a CALL signal and shows the call dialog on anna's side.
		AppRun.waitUntil(() -> ben.signals.contains("Notification:CALL"));
		AppRun.waitUntil(() -> dialog(main) != null && dialog(main).getView() != null);
		// ben's acceptance starts the call screen.
		ben.send("Notification", "CALLACCEPTED");
		assertEquals(VideoCallActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
	}

	/** The role-play tab of the video chat screen shows the text the server keeps for anna's taught language. */
	@Test
	public void rolePlayTabShowsTaughtLanguagesText()
	{
		FragmentActivity main = connect();
		((com.braririx.ui.MainActivity) main).actionCoach(new VideoCallMainFragment(), "Video chat", "interface.video_chat");
		// The screen checks the connection (downloads the big page) once its data has come.
		AppRun.waitUntil(() -> StandInServer.requests().stream().anyMatch(r -> r.get("_path").equals("/newsite/sevenchat/bigfile.htm")));
		// The role-play text is requested for anna's taught language, code ENG.
		assertEquals("ENG", AppRun.lastRequest("GetRolePlayText").get("v_LE_7S"));
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		// Tab 2 holds the role-play text.
		assertTrue(text(main, R.id.roleplayText).startsWith("You are booking a meeting room"));
	}
}
