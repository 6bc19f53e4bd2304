/*
 * Exercises the coach chat through TchatService's WebSocket to StandInServer. inviteCoach logs
 * hugo in, opens the chat section, waits for a free coach, confirms the invitation and follows
 * into TchatActivity; each test then sends messages and reads the bubbles. The service is a
 * process-wide singleton, so its socket is closed before each test. A finished chat screen is
 * replaced by a fresh one to check the history kept by the server.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braririx.ui.MainActivity;
import com.braririx.ui.TchatActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The chat with a coach, from the drawer's live section, on the stand-in's WebSocket coach. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest
{
	/** The service is the process's singleton: a test starts without the socket of the one before. */
	@Before
	public void closeEarlierSocket()
	{
		TchatService.getInstance().disconnect();
	}

	/** The texts of the chat screen's bubbles, top to bottom. */
	private static String bubbles(Activity chat)
	{
		StringBuilder texts = new StringBuilder();
		// Rows without a message view are skipped, so only bubbles contribute lines, each ended by
		// a newline.
		ViewGroup list = chat.findViewById(R.id.ct_sv);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView text = list.getChildAt(i).findViewById(R.id.message);
			if (text != null)
				texts.append(text.getText()).append('\n');
		}
		return texts.toString();
	}

	/** Logs hugo in, opens the chat section, invites a coach and opens the chat screen. */
	private static Activity inviteCoach()
	{
		MainActivity main = (MainActivity) AppRun.logInFromStart("hugo");
		AppRun.openSection(main, R.id.ctChat);
		// Waiting for the section's French intro text ensures the section has loaded before the
		// invite button is looked at.
		AppRun.waitUntil(() -> ((TextView) main.findViewById(R.id.tchat_debate)).getText().toString().startsWith("Vous préparez un entretien"));
		View invite = main.findViewById(R.id.tchat_chat);
		// Enabled once the availability page lists a free coach of the channel.
		AppRun.waitUntil(invite::isEnabled);
		invite.performClick();
		// The invite click shows its confirmation alert synchronously, so the latest alert can be
		// read without waiting.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Calling goToTchatTammy directly with a null view does what the button would do and
		// starts the chat screen, which nextStarted then follows.
		main.goToTchatTammy(null);
		Activity chat = AppRun.launch(AppRun.nextStarted(main));
		assertEquals(TchatActivity.class, chat.getClass());
		return chat;
	}

	private static void send(Activity chat, String text)
	{
		((EditText) chat.findViewById(R.id.ftMessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void invitedCoachAcceptsAndAnswersAndTheHistoryKeepsIt()
	{
		Activity chat = inviteCoach();
		// The coach's greeting, sent on accepting, is in the history with the earlier messages.
		AppRun.waitUntil(() -> bubbles(chat).contains("Bonjour Hugo, je suis claire.") && bubbles(chat).contains("Depuis trois ans."));
		// The invite-coach view is removed once the coach accepts.
		assertNull(chat.findViewById(R.id.v_invite_coach));

		send(chat, "Je voudrais travailler à Paris");
		// The coach's reply counts the words and quotes the last one: "Je voudrais travailler à
		// Paris" has 5 words, ending in "Paris".
		AppRun.waitUntil(() -> bubbles(chat).contains("Vous avez écrit 5 mots. Pourquoi « Paris » ?"));

		// A new chat screen shows both from the server's history.
		chat.finish();
		// A new instance has nothing in memory, so both messages can only come from the server's
		// history.
		Activity again = AppRun.launch(new android.content.Intent(chat, TchatActivity.class));
		AppRun.waitUntil(() -> bubbles(again).contains("Je voudrais travailler à Paris\n")
				&& bubbles(again).contains("Vous avez écrit 5 mots."));
	}

	/** The saved history keeps the chat's order: each question once, before the reply to it. */
	@Test
	public void historyKeepsEachQuestionBeforeItsReply()
	{
		Activity chat = inviteCoach();
		AppRun.waitUntil(() -> bubbles(chat).contains("je suis claire"));
		send(chat, "Je cherche un poste");
		AppRun.waitUntil(() -> bubbles(chat).contains("Pourquoi « poste » ?"));
		send(chat, "Avec mes anciens collègues");
		AppRun.waitUntil(() -> bubbles(chat).contains("Pourquoi « collègues » ?"));

		chat.finish();
		Activity again = AppRun.launch(new android.content.Intent(chat, TchatActivity.class));
		AppRun.waitUntil(() -> bubbles(again).contains("Pourquoi « collègues » ?"));
		String history = bubbles(again);
		String[] lines = { "Je cherche un poste\n", "Pourquoi « poste » ?", "Avec mes anciens collègues\n", "Pourquoi « collègues » ?" };
		for (int i = 0; i < lines.length; i++)
		{
			// indexOf equal to lastIndexOf means the line occurs exactly once; the whole history
			// is the failure message.
			assertEquals(history, history.indexOf(lines[i]), history.lastIndexOf(lines[i]));
			// Each line must also come after the one before it, so every question precedes its
			// reply.
			assertTrue(history, i == 0 || history.indexOf(lines[i - 1]) < history.indexOf(lines[i]));
		}
	}

	/** A long message of the user's wraps beside the avatar instead of running out of its row. */
	@Test
	public void longOwnMessageFitsItsRow()
	{
		Activity chat = inviteCoach();
		AppRun.waitUntil(() -> bubbles(chat).contains("je suis claire"));
		// Robolectric's text is about a pixel a character wide: this one is wider than the row.
		String text = "Je travaille à Nantes depuis mai ".repeat(8).trim();
		send(chat, text);
		AppRun.waitUntil(() -> bubbles(chat).contains(text));
		ViewGroup list = chat.findViewById(R.id.ct_sv);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			TextView bubble = row.findViewById(R.id.message);
			if (bubble != null && bubble.getText().toString().equals(text))
				assertTrue(bubble.getLeft() + " < " + row.getPaddingLeft(), bubble.getLeft() >= row.getPaddingLeft());
		}
	}

	@Test
	public void olderMessagesComeWhenPulled()
	{
		Activity chat = inviteCoach();
		// The coach's greeting scrolls the list down when it comes, so it is awaited first.
		AppRun.waitUntil(() -> bubbles(chat).contains("Depuis trois ans.") && bubbles(chat).contains("je suis claire"));
		// The older page is not loaded before the pull, so its message must be absent here.
		assertFalse(bubbles(chat).contains("Je voudrais parler de mes vacances."));

		// Robolectric draws no frames, so that smooth scroll never ends and would take the pull for
		// itself: a touch stops it, as a finger on a moving list does.
		View refresh = chat.findViewById(R.id.refresh);
		long t = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
		// Scrolled to the top, the list is pulled down and let go.
		((ScrollView) chat.findViewById(R.id.sv)).scrollTo(0, 0);
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Seven moves from y=100 to y=700, then UP at t+800, drag the list well past the refresh
		// threshold.
		for (int y = 100; y <= 700; y += 100)
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
		// The older page comes above, oldest first.
		AppRun.waitUntil(() -> bubbles(chat).contains("Bonjour ! Je voudrais parler de mes vacances.\nAvec plaisir."));
	}

	@Test
	public void coachClosesTheChat()
	{
		Activity chat = inviteCoach();
		AppRun.waitUntil(() -> bubbles(chat).contains("je suis claire"));

		send(chat, "Merci beaucoup, bye !");
		// The invite view comes back when the coach closes the chat, and its goodbye is already
		// among the bubbles.
		AppRun.waitUntil(() -> chat.findViewById(R.id.v_invite_coach) != null);
		assertTrue(bubbles(chat).contains("au revoir"));
		// The chat can be asked for again.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btStart).getVisibility());
	}

	@Test
	public void lostConnectionIsReportedThenRecovered()
	{
		Activity chat = inviteCoach();
		AppRun.waitUntil(() -> bubbles(chat).contains("je suis claire"));

		// Dropping the server side of the socket makes the app show its reconnect banner.
		StandInServer.dropChatConnections();
		AppRun.waitUntil(() -> chat.findViewById(R.id.vSocketReconnect) != null);
		// Sending waits while reconnecting.
		send(chat, "Vous êtes là ?");
		// While reconnecting, the sent text is held back and does not appear as a bubble yet.
		assertFalse(bubbles(chat).contains("Vous êtes là ?"));

		AppRun.waitUntil(() -> {
			// Each pass moves the clock a second so the reconnect timers fall due, until the
			// banner is removed.
			AppRun.advance(Duration.ofSeconds(1));
			return chat.findViewById(R.id.vSocketReconnect) == null;
		});
		assertTrue(bubbles(chat).contains("je suis claire"));
	}
}
