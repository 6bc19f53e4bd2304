package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.braririx.opentoksupport.OpenTokSupport;
import com.braririx.opentoksupport.SessionData;
import com.braririx.opentoksupport.TokenGenerator;
import com.braririx.ui.videocall.VideoCallActivity;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Video calls on the OpenTok stand-in: the app's side is started as its host does
 * (Application.startOpenTok); the test plays the other party (ben, 1002) through a second session.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest
{
	private static final String DIALOG_TAG = "incommingCallDialog";

	/** The other party: a second session of the same OpenTok session id, recording what it hears. */
	private static final class Party implements Session.SessionListener, Session.SignalListener, Session.ConnectionListener
	{
		final Session session;
		final List<String> signals = new ArrayList<>();
		final List<Stream> streams = new ArrayList<>();
		Connection app;

		Party(Context context)
		{
			String key = Helper.getConfigValue(context, "opentok_api_key");
			String sessionId = Helper.getConfigValue(context, "opentok_session_id");
			session = new Session.Builder(context, key, sessionId).build();
			session.setSessionListener(this);
			session.setSignalListener(this);
			session.setConnectionListener(this);
			int now = (int) (System.currentTimeMillis() / 1000L);
			session.connect(TokenGenerator.generateToken(key, sessionId, Helper.getConfigValue(context, "opentok_api_secret"),
					new SessionData(1002, "ben", ""), now, now + 3600));
		}

		void send(String type, String data)
		{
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

	private Application app;
	private Party ben;

	@After
	public void leave()
	{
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
		AppRun.waitUntil(() -> ben.app != null && openTok.connectionsListByUsersIds.containsKey("1002"));
		return main;
	}

	private static IncomingCallMessageService.IncomingCallDialogFragment dialog(FragmentActivity screen)
	{
		return (IncomingCallMessageService.IncomingCallDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
	}

	private static String dialogText(FragmentActivity screen)
	{
		View view = dialog(screen).getView();
		TextView shown = view.findViewById(R.id.dialogText).getVisibility() == View.VISIBLE
				? view.findViewById(R.id.dialogText) : view.findViewById(R.id.dialogText1);
		return shown.getText().toString();
	}

	/** ben calls; anna accepts in the dialog and the call screen opens. */
	private VideoCallActivity acceptCall(FragmentActivity main)
	{
		ben.send("Notification", "CALL");
		AppRun.waitUntil(() -> dialog(main) != null && dialog(main).getView() != null);
		dialog(main).getView().findViewById(R.id.acceptIncomingCallButton).performClick();
		VideoCallActivity call = AppRun.launch(AppRun.nextStarted(main));
		ben.session.publish(new Publisher.Builder(main).name("BEND").build());
		AppRun.waitUntil(() -> ((ViewGroup) call.findViewById(R.id.subscriberView)).getChildCount() > 0);
		return call;
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void invitationShowsIncomingCallDialog()
	{
		FragmentActivity main = connect();
		ben.send("Notification", "CALL");
		AppRun.waitUntil(() -> dialog(main) != null && dialog(main).getView() != null);
		assertEquals("Incoming call from ben", dialogText(main));
	}

	@Test
	public void acceptingOpensCallWithOthersStream()
	{
		FragmentActivity main = connect();
		VideoCallActivity call = acceptCall(main);
		assertTrue(ben.signals.contains("Notification:CALLACCEPTED"));
		AppRun.waitUntil(() -> text(call, R.id.CalledUserLogin).equals("BEN"));
		assertEquals(1, ben.streams.size());
		assertTrue(text(call, R.id.rolePlayTextView).length() > 0);
	}
}
