/*
 * Drives the forum in the social section as anna against StandInServer. logIn keeps the
 * ActivityController so one test can pause, stop and restart the main screen around the
 * communities editor, and openForum waits until the communities thread has rows. Threads
 * (FDAThread) expose their message list, and messages (FDAMessage) are found by id and expose
 * their comments. Posting goes through PostFDAMessageDialog, with the community chosen by checkbox
 * id and an optional picture handed to the thread.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.ui.FDAUpdateCommunitiesActivity;
import com.braririx.ui.dialog.PopUpDialog;
import com.braririx.ui.dialog.PostFDAMessageDialog;
import com.braririx.ui.views.FDAMessage;
import com.braririx.ui.views.FDAThread;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The forum, from the drawer's social section, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest
{
	private static Activity openForum(ActivityController<Activity> controller)
	{
		Activity main = controller.get();
		AppRun.openSection(main, R.id.ctFDA);
		// The communities thread loads asynchronously; its first row means the forum is ready.
		AppRun.waitUntil(() -> thread(main, R.id.thread_communities).ct_list_messages.getChildCount() > 0);
		return main;
	}

	private static ActivityController<Activity> logIn()
	{
		Activity login = AppRun.startApp();
		AppRun.logIn(login, "anna", "anna-pass", false);
		return AppRun.start(AppRun.nextStarted(login));
	}

	private static FDAThread thread(Activity main, int id)
	{
		return main.findViewById(id);
	}

	private static String messageText(View message)
	{
		return ((TextView) message.findViewById(R.id.lbl_message)).getText().toString();
	}

	@Test
	public void listsThreadsPagesAndComments()
	{
		Activity main = openForum(logIn());
		FDAThread communities = thread(main, R.id.thread_communities);
		// The experts thread loads separately, so it is awaited on its own; the first page of
		// communities has 3 messages.
		AppRun.waitUntil(() -> thread(main, R.id.thread_experts).ct_list_messages.getChildCount() == 2);
		assertEquals(3, communities.ct_list_messages.getChildCount());
		assertEquals("Which is better for a first trip: Edinburgh or Dublin?", messageText(communities.ct_list_messages.getChildAt(0)));

		// Display more loads the next page, which adds one message, making 4.
		communities.findViewById(R.id.bt_display_more).performClick();
		AppRun.waitUntil(() -> communities.ct_list_messages.getChildCount() == 4);
		assertEquals("How do you start a formal e-mail to a client?", messageText(communities.ct_list_messages.getChildAt(3)));

		FDAMessage corrected = communities.findMessage(3602);
		corrected.bt_display_comment.performClick();
		AppRun.waitUntil(() -> corrected.ct_list_comments.getChildCount() == 2);
		assertTrue(((TextView) corrected.ct_list_comments.getChildAt(0).findViewById(R.id.lbl_message)).getText().toString()
				.contains("I visited London"));
	}

	@Test
	public void postedCommentShowsInTheReloadedComments()
	{
		Activity main = openForum(logIn());
		FDAMessage message = thread(main, R.id.thread_communities).findMessage(3602);
		message.bt_display_comment.performClick();
		AppRun.waitUntil(() -> message.ct_list_comments.getChildCount() == 2);

		message.findViewById(R.id.bt_comment).performClick();
		EditText comment = message.findViewById(R.id.et_message_comment);
		comment.setText("Thanks, I will visit the British Museum.");
		message.findViewById(R.id.btn_send).performClick();
		// Once posted, the field is emptied and the comments are loaded again.
		AppRun.waitUntil(() -> comment.length() == 0 && message.findViewById(R.id.p_load_comment).getVisibility() != View.VISIBLE);
		assertEquals(3, message.ct_list_comments.getChildCount());
		assertEquals("Thanks, I will visit the British Museum.", messageText(message.ct_list_comments.getChildAt(2)));
	}

	@Test
	public void likeFavouriteAndLinkedNews()
	{
		Activity main = openForum(logIn());
		FDAThread communities = thread(main, R.id.thread_communities);
		FDAMessage message = communities.findMessage(3602);

		message.findViewById(R.id.layout_fda_like).performClick();
		// Liking raises the message's count to 3.
		AppRun.waitUntil(() -> ((TextView) message.findViewById(R.id.fda_like_count)).getText().toString().equals("3"));

		message.findViewById(R.id.bt_add_favorite).performClick();
		AppRun.waitUntil(() -> message.findViewById(R.id.bt_add_favorite).getVisibility() == View.GONE);
		// The author is now among the contacts offered when posting.
		communities.findViewById(R.id.bt_post).performClick();
		// The request is awaited before the dialog is read, and the spinner is then awaited
		// because the contacts fill in asynchronously.
		AppRun.waitUntil(() -> AppRun.reached("getFavoriteContacts"));
		PostFDAMessageDialog dialog = (PostFDAMessageDialog) ShadowDialog.getLatestDialog();
		android.widget.Spinner contacts = dialog.findViewById(R.id.spinner_recipient);
		AppRun.waitUntil(() -> contacts.getCount() == 1);
		assertEquals("bend", ((com.braririx.data.model.Contact) contacts.getItemAtPosition(0)).getContactName());
		dialog.dismiss();

		FDAMessage expert = thread(main, R.id.thread_experts).findMessage(3502);
		expert.findViewById(R.id.bt_newsfeed).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// Only the prefix is checked because the session id appended at the end is not fixed.
		assertTrue(link.getDataString().startsWith(StandInServer.url() + "/newsite/assist/index.cfm?docid=502&sessionid="));
	}

	private static PostFDAMessageDialog openPostDialog(FDAThread communities, long community, String text, Bitmap picture)
	{
		communities.findViewById(R.id.bt_post).performClick();
		PostFDAMessageDialog dialog = (PostFDAMessageDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById((int) community)).setChecked(true);
		((EditText) dialog.findViewById(R.id.et_message_comment)).setText(text);
		// What FDAFragment hands on when the picker returns an image for this thread.
		communities.attachImageToPopUp(picture);
		dialog.findViewById(R.id.btn_send).performClick();
		return dialog;
	}

	@Test
	public void postedMessageIsFoundBySearch()
	{
		Activity main = openForum(logIn());
		FDAThread communities = thread(main, R.id.thread_communities);
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		openPostDialog(communities, 12, "Where can I buy cheap train tickets in England?", picture);
		// The thread is refreshed once the confirmation closes on its timer, with the new message
		// and its uploaded picture first.
		AppRun.waitUntil(() -> {
			// The confirmation popup closes on a timer, so the clock moves 500 ms per pass until
			// the refreshed thread shows the new message first.
			AppRun.advance(Duration.ofMillis(500));
			View first = communities.ct_list_messages.getChildAt(0);
			return first != null && messageText(first).startsWith("Where can I buy");
		});
		assertEquals(View.VISIBLE, communities.ct_list_messages.getChildAt(0).findViewById(R.id.image_attachement).getVisibility());

		communities.findViewById(R.id.bt_search).performClick();
		((EditText) communities.findViewById(R.id.form_search_tv_keyword)).setText("TRAIN TICKETS");
		communities.findViewById(R.id.form_search_bt_submit).performClick();
		LinearLayout results = communities.findViewById(R.id.ct_search_res);
		AppRun.waitUntil(() -> results.getChildCount() == 1);
		assertEquals("Where can I buy cheap train tickets in England?", messageText(results.getChildAt(0)));
	}

	@Test
	public void shortMessageIsRefused()
	{
		Activity main = openForum(logIn());
		PostFDAMessageDialog dialog = openPostDialog(thread(main, R.id.thread_communities), 12, "Hello", null);

		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof PopUpDialog);
		// "Hello" has 5 characters, below the 10 required, so the post dialog stays open and no
		// postMessage request is sent.
		assertEquals("Veuillez écrire au moins 10 caractères.", ((TextView) popup.findViewById(R.id.message)).getText().toString());
		assertTrue(dialog.isShowing());
		assertFalse(AppRun.reached("postMessage"));
	}

	@Test
	public void changedCommunitiesChangeTheThread()
	{
		ActivityController<Activity> controller = logIn();
		Activity main = openForum(controller);

		shadowOf(main).clickMenuItem(R.id.menu_fda);
		Intent started = AppRun.nextStarted(main);
		// Main is paused and stopped as it would be when the editor covers it.
		controller.pause().stop();
		Activity update = AppRun.launch(started);
		assertEquals(FDAUpdateCommunitiesActivity.class, update.getClass());
		// The editor's checkboxes are also keyed by community id; 14 existing means the list is
		// built.
		AppRun.waitUntil(() -> update.findViewById(14) != null);
		((CheckBox) update.findViewById(11)).setChecked(false);
		((CheckBox) update.findViewById(12)).setChecked(false);
		((CheckBox) update.findViewById(13)).setChecked(true);
		((CheckBox) update.findViewById(14)).setChecked(true);
		shadowOf(update).clickMenuItem(R.id.menu_save);
		AppRun.waitUntil(update::isFinishing);

		// The editor's result is delivered to main by hand before main is restarted and resumed.
		shadowOf(main).receiveResult(started, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		controller.restart().start().resume();
		FDAThread communities = thread(main, R.id.thread_communities);
		// With only communities 13 and 14 chosen, the reloaded thread holds their 2 messages.
		AppRun.waitUntil(() -> communities.ct_list_messages.getChildCount() == 2);
		assertEquals("What does 'to roll out an update' mean?", messageText(communities.ct_list_messages.getChildAt(0)));
		assertEquals("Any English films with clear accents for learners?", messageText(communities.ct_list_messages.getChildAt(1)));
	}
}
