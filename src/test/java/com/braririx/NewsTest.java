/*
 * Robolectric tests of the news screens, each starting from AppRun.logInFromStart("anna"): the
 * feed and its likes, the search and selection screens, the theme grid and the comments screen.
 * Rows are found by the exact text of one of their views, and the list is scrolled with
 * setSelection until that row is laid out. Search and selection screens are started for a result.
 * The tests deliver that result themselves through returnResult, after the started screen has
 * finished and in the order the screens were opened. Checks read texts shown on screen and
 * requests recorded by StandInServer.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braririx.ui.NewsCommentActivity;
import com.braririx.ui.NewsSearchActivity;
import com.braririx.ui.SelectionActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The news jobs (feed, likes, search, news by theme, comments) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
	/**
	 * The cast throws ClassCastException if the view is not a TextView. A missing id makes the
	 * call throw NullPointerException.
	 */
	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window's decor view, so views anywhere in the activity's window are
	 * found, not only those under the content view.
	 */
	private static String text(Activity screen, int id)
	{
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The laid-out row (or grid cell) whose view textId shows text, scrolling the list to it. */
	private static View row(AbsListView list, int textId, String text)
	{
		// A one-element array lets the lambda hand the matching row out, since it cannot assign a
		// local variable.
		View[] found = new View[1];
		AppRun.waitUntil(() -> {
			// Lets 20 ms of app time pass on every pass, so a setSelection made on the previous
			// pass can lay out new children before they are read.
			AppRun.advance(Duration.ofMillis(20));
			int first = list.getFirstVisiblePosition();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
			{
				// Children are indexed from the first visible position. With first = 3, adapter
				// position 5 is child 2. Positions above the first give a negative index, and
				// getChildAt then returns null.
				View child = list.getChildAt(i - first);
				if (i >= first && child != null)
				{
					// The assignment stores the row, and the comparison is true because child is
					// non-null, which ends the wait.
					if (child.findViewById(textId) != null && text.equals(text(child, textId)))
						return (found[0] = child) != null;
				}
				else if (i > list.getLastVisiblePosition())
				{
					// The first position past the last visible one is scrolled into view, and the
					// next pass looks again. So the search moves forward one unseen row at a time.
					list.setSelection(i);
					return false;
				}
			}
			// Every row was checked without a match. Jumping back to the top lets a later pass
			// scan the whole list again once its data has changed.
			if (first > 0)
				list.setSelection(0);
			return false;
		});
		return found[0];
	}

	/** The texts of the views textId of the list's rows, scrolling through the whole list. */
	private static List<String> texts(AbsListView list, int textId)
	{
		// Rows without a view textId, such as a header, add nothing. The result can therefore be
		// shorter than the adapter's count.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Each position is selected in turn, so every row is laid out once, however long the
			// list is.
			list.setSelection(i);
			AppRun.advance(Duration.ofMillis(20));
			// The index is taken relative to the first visible position after the scroll. A row
			// that is still not laid out is skipped.
			View child = list.getChildAt(i - list.getFirstVisiblePosition());
			if (child != null && child.findViewById(textId) != null)
				texts.add(text(child, textId));
		}
		return texts;
	}

	private static void clickToolbarSearch(Activity main)
	{
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		// The toolbar menu may be filled after the screen opens, so the item is waited for before
		// it is used.
		AppRun.waitUntil(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
		// performIdentifierAction returns false when nothing handled the item, which fails the
		// test.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0));
	}

	/** Starts the screen the activity asked for with startActivityForResult. */
	private static <T extends Activity> T startedForResult(Activity from)
	{
		// peek leaves the request queued. returnResult later takes the same request with
		// getNextStartedActivityForResult, so the two calls must pair up.
		return AppRun.launch(shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	/** Hands the finished screen's result back to the activity that asked for it. */
	private static void returnResult(Activity from, Activity finished)
	{
		// The started screen must have called finish, so that its result code and intent are
		// final.
		assertTrue(finished.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		// Delivers the result as the answer to the queued request, which reaches the asking
		// activity's onActivityResult.
		shadowOf(from).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The search screen once its media types came from the server. */
	private static NewsSearchActivity searchScreen(Activity from)
	{
		NewsSearchActivity search = startedForResult(from);
		ViewGroup types = search.findViewById(R.id.stackType);
		// The media-type stack is filled only after the server's answer arrives. Until then it has
		// no children to tap.
		AppRun.waitUntil(() -> types.getChildCount() > 0);
		return search;
	}

	private static View child(ViewGroup parent, int textId, String text)
	{
		// Scans only direct children and returns the first whose view textId shows the text
		// exactly. No match throws AssertionError.
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View child = parent.getChildAt(i);
			if (child.findViewById(textId) != null && text.equals(text(child, textId)))
				return child;
		}
		throw new AssertionError("no " + text);
	}

	/** Taps the theme in the picker that the view opens, then closes the picker. */
	private static void pickTheme(View opener, String theme)
	{
		// The latest dialog is taken to be the one the click opened. The row's line view is tapped
		// rather than its label, and bt_finish then closes the picker.
		opener.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		child(picker.findViewById(R.id.ctList), R.id.lbl, theme).findViewById(R.id.line).performClick();
		picker.findViewById(R.id.bt_finish).performClick();
	}

	/** The buttons of the selection screen, row by row. */
	private static List<TextView> allButtons(ViewGroup container)
	{
		List<TextView> all = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++)
		{
			// Each child of the container is cast to a ViewGroup line, and each child of a line to
			// a TextView. Any other view throws ClassCastException.
			ViewGroup line = (ViewGroup) container.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++)
				all.add((TextView) line.getChildAt(j));
		}
		return all;
	}

	private static TextView button(ViewGroup container, String label)
	{
		// Buttons are compared by exact label. The first match in row order wins.
		for (TextView button : allButtons(container))
			if (label.equals(button.getText().toString()))
				return button;
		throw new AssertionError("no " + label);
	}

	@Test
	public void feedShowsServerItemsLikeChangesCountAndCacheServesFeed()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNews);
		ListView list = main.findViewById(R.id.list_news_feed);

		// Waits until the row is laid out, which also means the feed has arrived.
		View hotel = row(list, R.id.text_news_item_subject, "Booking a hotel room by phone");
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("TRAVEL", text(hotel, R.id.text_news_item_category));
		assertEquals("5", text(hotel, R.id.text_news_item_like_count));
		// The thumbnail arrives after the row, so its drawable is waited for.
		AppRun.waitUntil(() -> ((ImageView) hotel.findViewById(R.id.image_news_item_thumb)).getDrawable() != null);

		hotel.findViewById(R.id.layout_news_item_like).performClick();
		// The row is looked up again on each pass rather than reusing hotel, because the list may
		// lay out new row views once the like is counted.
		AppRun.waitUntil(() -> "6".equals(text(row(list, R.id.text_news_item_subject, "Booking a hotel room by phone"), R.id.text_news_item_like_count)));

		// Offline, the section shows the refreshed feed that the file cache kept.
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the app.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// From here on, only requests made after this point are recorded.
		StandInServer.clearRequests();
		AppRun.openSection(main, R.id.ctNews);
		ListView cached = main.findViewById(R.id.list_news_feed);
		assertEquals("6", text(row(cached, R.id.text_news_item_subject, "Booking a hotel room by phone"), R.id.text_news_item_like_count));
		// The offline feed shows the like count of 6 without a newsfeedGet request, so the count
		// came from the cache.
		assertFalse(AppRun.reached("newsfeedGet"));
	}

	@Test
	public void searchShowsItemsServerFilteredByTitleMediaTypeDifficultyAndStudied()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNews);

		clickToolbarSearch(main);
		NewsSearchActivity search = searchScreen(main);
		((EditText) search.findViewById(R.id.evDocument)).setText("hotel");
		// A level picked in the dropdown replaces the default, "Any level".
		pickLevel(search, "1 - Beginner");
		// The media type is chosen by its label in the stack built from the server's types.
		child(search.findViewById(R.id.stackType), R.id.lbl, "Video").performClick();
		search.findViewById(R.id.lStudied).performClick();
		search.findViewById(R.id.btFind).performClick();
		// The search screen has finished by now, so its filters reach the main screen as a result.
		returnResult(main, search);

		ListView list = main.findViewById(R.id.list_news_feed);
		// The count alone could match a stale list. Requiring newsfeedGet as well ties the two
		// rows to the filtered request.
		AppRun.waitUntil(() -> AppRun.reached("newsfeedGet") && list.getAdapter().getCount() == 2);
		assertEquals(List.of("Ordering breakfast at the hotel", "Hotel jobs for graduates"), texts(list, R.id.text_news_item_subject));
	}

	/** Picks a level in the search screen's level dropdown. */
	private static void pickLevel(NewsSearchActivity search, String level)
	{
		search.findViewById(R.id.vallDifficulty).performClick();
		Dialog levels = ShadowDialog.getLatestDialog();
		child(levels.findViewById(R.id.ctList), R.id.lbl, level).findViewById(R.id.line).performClick();
		levels.findViewById(R.id.bt_finish).performClick();
	}

	@Test
	public void searchByInterestChosenInSelectionScreen()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNews);

		main.findViewById(R.id.layout_search).performClick();
		NewsSearchActivity search = searchScreen(main);
		// The click is repeated on each pass until it starts an activity for a result, so an early
		// click that starts nothing is retried.
		AppRun.waitUntil(() -> {
			search.findViewById(R.id.lInterests).performClick();
			return shadowOf(search).peekNextStartedActivityForResult() != null;
		});
		SelectionActivity selection = startedForResult(search);
		AppRun.waitUntil(() -> {
			AppRun.advance(Duration.ofMillis(20));
			// The selection screen is ready once its four buttons are laid out.
			return allButtons(selection.findViewById(R.id.container)).size() == 4;
		});
		button(selection.findViewById(R.id.container), "Travel").performClick();
		selection.findViewById(R.id.login_button_validate).performClick();
		// The selection answers the search screen, not the main screen. The search must receive it
		// before it finishes with its own result.
		returnResult(search, selection);

		((EditText) search.findViewById(R.id.evDocument)).setText("hotel");
		search.findViewById(R.id.btFind).performClick();
		returnResult(main, search);

		ListView list = main.findViewById(R.id.list_news_feed);
		// Of the hotel items, the result keeps only the four in the Travel interest.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals(List.of("Booking a hotel room by phone", "Ordering breakfast at the hotel", "Checking in at a hotel", "Complaining at the hotel desk"),
				texts(list, R.id.text_news_item_subject));
	}

	@Test
	public void searchScreenReopensWithPreviousLevelAndCount()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNews);

		clickToolbarSearch(main);
		NewsSearchActivity search = searchScreen(main);
		pickLevel(search, "1 - Beginner");
		search.findViewById(R.id.seekNum5).performClick();
		search.findViewById(R.id.btFind).performClick();
		returnResult(main, search);

		main.findViewById(R.id.layout_search).performClick();
		NewsSearchActivity again = searchScreen(main);
		// The reopened search shows the level and count of the previous search: seekNum5 left the
		// slider at 80.
		assertEquals("1 - Beginner", text(again, R.id.vallDifficulty));
		assertEquals(80, ((SeekBar) again.findViewById(R.id.sliderNum)).getProgress());
		// Choosing "Any level" on the reopened screen checks that this choice is also kept for the
		// next opening.
		pickLevel(again, "Any level");
		again.findViewById(R.id.btFind).performClick();
		returnResult(main, again);

		// A previous search at any level reopens with it and finds again.
		main.findViewById(R.id.layout_search).performClick();
		NewsSearchActivity third = searchScreen(main);
		assertEquals("Any level", text(third, R.id.vallDifficulty));
		third.findViewById(R.id.btFind).performClick();
		returnResult(main, third);
	}

	@Test
	public void newsByThemeListsThemeItemsLikesAndSearches()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNewsThem);

		AbsListView grid = main.findViewById(R.id.gridview);
		// Waiting for a known theme ensures the grid is filled before the picker is opened.
		row(grid, R.id.item_title, "Science");
		// The header's theme picker keeps only the themes chosen.
		pickTheme(main.findViewById(R.id.spinner_theme), "Travel");
		AppRun.waitUntil(() -> texts(grid, R.id.item_title).equals(List.of("Travel")));

		View travel = row(grid, R.id.item_title, "Travel");
		// The click uses the cell's real position, and the id is passed as 0.
		grid.performItemClick(travel, grid.getPositionForView(travel), 0);
		ListView list = main.findViewById(R.id.list_news_feed);
		View breakfast = row(list, R.id.text_news_item_subject, "Ordering breakfast at the hotel");
		assertEquals("TRAVEL", text(breakfast, R.id.text_news_item_category));
		// The list's rows hold five items with a subject line. The header row, which shows the
		// theme picker, has none and is not counted.
		assertEquals(5, texts(list, R.id.text_news_item_subject).size());

		row(list, R.id.text_news_item_subject, "Ordering breakfast at the hotel").findViewById(R.id.layout_news_item_like).performClick();
		AppRun.waitUntil(() -> "3".equals(text(row(list, R.id.text_news_item_subject, "Ordering breakfast at the hotel"), R.id.text_news_item_like_count)));

		clickToolbarSearch(main);
		NewsSearchActivity search = searchScreen(main);
		// A theme's search has no interests to choose.
		assertEquals(View.GONE, search.findViewById(R.id.lInterests).getVisibility());
		// From the screen's defaults, a title alone finds the items of every level.
		((EditText) search.findViewById(R.id.evDocument)).setText("at");
		// The search runs with the screen's defaults apart from the title text.
		search.findViewById(R.id.btFind).performClick();
		returnResult(main, search);
		// The adapter counts five rows against four subjects, because the header row is one of
		// them.
		AppRun.waitUntil(() -> AppRun.reached("tm_search") && list.getAdapter().getCount() == 5);
		assertEquals(List.of("Ordering breakfast at the hotel", "Checking in at a hotel", "Complaining at the hotel desk", "Hotel jobs for graduates"),
				texts(list, R.id.text_news_item_subject));
	}

	@Test
	public void themeHeaderPicksAnotherTheme()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNewsThem);
		AbsListView grid = main.findViewById(R.id.gridview);
		View travel = row(grid, R.id.item_title, "Travel");
		grid.performItemClick(travel, grid.getPositionForView(travel), 0);
		ListView list = main.findViewById(R.id.list_news_feed);
		row(list, R.id.text_news_item_subject, "Ordering breakfast at the hotel");

		// The header row is found by its theme picker showing "Travel". The picker inside it then
		// switches the theme.
		pickTheme(row(list, R.id.spinner_theme, "Travel").findViewById(R.id.spinner_theme), "Science");

		AppRun.waitUntil(() -> texts(list, R.id.text_news_item_subject).equals(List.of("Why the sky looks blue")));
		// After the switch, the single item left belongs to the new theme.
		assertEquals("SCIENCE", text(row(list, R.id.text_news_item_subject, "Why the sky looks blue"), R.id.text_news_item_category));
	}

	/** The themes picked in the grid's header stay picked when the section loads its themes again. */
	@Test
	public void pickedThemesKeptWhenThemesReload()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNewsThem);
		AbsListView grid = main.findViewById(R.id.gridview);
		row(grid, R.id.item_title, "Travel");
		pickTheme(main.findViewById(R.id.spinner_theme), "Travel");
		assertEquals(List.of("Travel"), texts(grid, R.id.item_title));

		// Opening the section again loads the themes again. The choice made earlier must still
		// filter the grid.
		AppRun.openSection(main, R.id.ctNewsThem);
		AbsListView reloaded = main.findViewById(R.id.gridview);
		row(reloaded, R.id.item_title, "Travel");
		assertEquals(List.of("Travel"), texts(reloaded, R.id.item_title));
	}

	@Test
	public void themeGridFooterTapOpensNoTheme()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNewsThem);
		AbsListView grid = main.findViewById(R.id.gridview);
		row(grid, R.id.item_title, "Travel");

		// The last cell is the footer's, after the themes'.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		AppRun.advance(Duration.ofMillis(20));
		assertEquals(grid, main.findViewById(R.id.gridview));
		assertNull(main.findViewById(R.id.list_news_feed));
	}

	private static NewsCommentActivity openComments(Activity main, String subject)
	{
		ListView list = main.findViewById(R.id.list_news_feed);
		// The row's comment button starts the comments screen, which is then launched from the
		// started intent.
		row(list, R.id.text_news_item_subject, subject).findViewById(R.id.layout_news_item_comment).performClick();
		return AppRun.launch(AppRun.nextStarted(main));
	}

	@Test
	public void commentsPageLikeFavouriteAndPost()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNews);
		NewsCommentActivity comments = openComments(main, "Why the sky looks blue");
		ListView list = comments.findViewById(R.id.list_news_comment);
		// The first page of comments holds five rows.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 5);

		// The next page comes from the load-more button shown at the end of the list.
		AppRun.waitUntil(() -> {
			AppRun.advance(Duration.ofMillis(20));
			// Scrolling to the last of the five rows brings the load-more footer into view. The
			// footer may appear only after layout, so the scroll is repeated on each pass.
			list.setSelection(4);
			return comments.findViewById(R.id.layout_load_more).getVisibility() == View.VISIBLE;
		});
		assertEquals("Afficher plus de commentaires", text(comments, R.id.bt_display_comment));
		comments.findViewById(R.id.bt_display_comment).performClick();
		// The second page adds two comments, giving seven.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 7);

		View sunsets = row(list, R.id.txt_comment_item_comment, "What about sunsets?");
		assertEquals("2", text(sunsets, R.id.txt_comment_item_like_count));
		sunsets.findViewById(R.id.layout_comment_like).performClick();
		AppRun.waitUntil(() -> "3".equals(text(row(list, R.id.txt_comment_item_comment, "What about sunsets?"), R.id.txt_comment_item_like_count)));

		row(list, R.id.txt_comment_item_comment, "What about sunsets?").findViewById(R.id.image_comment_item_add_favorite).performClick();
		// The favourite mark becomes visible only after the server accepts the tap, so the row is
		// looked up again on each pass.
		AppRun.waitUntil(() -> row(list, R.id.txt_comment_item_comment, "What about sunsets?")
				.findViewById(R.id.image_comment_item_favorite).getVisibility() == View.VISIBLE);

		((EditText) comments.findViewById(R.id.et_message_comment)).setText("Blue light scatters more.");
		comments.findViewById(R.id.btn_send).performClick();
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 8);
		View mine = row(list, R.id.txt_comment_item_comment, "Blue light scatters more.");
		// The new comment shows the user name annam for the account logged in as anna.
		assertEquals("annam", text(mine, R.id.txt_comment_item_user));
		assertEquals("", text(comments, R.id.et_message_comment));
	}

	/** A like that fails offline is not sent again: back on line, load-more fetches the next comments. */
	@Test
	public void failedLikeThenLoadMoreLoadsComments()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNews);
		NewsCommentActivity comments = openComments(main, "Why the sky looks blue");
		ListView list = comments.findViewById(R.id.list_news_comment);
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 5);

		ConnectivityManager connectivity = (ConnectivityManager) comments.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so the device can be put back online after the failed like.
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		comments.findViewById(R.id.layout_news_item_like).performClick();
		// The positive button dismisses the alert shown for the failed like.
		AppRun.shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		shadowOf(connectivity).setActiveNetworkInfo(online);
		comments.findViewById(R.id.bt_display_comment).performClick();
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 7);
		// No addlike request is recorded, even after the connection returns and load-more
		// succeeds.
		assertFalse(AppRun.reached("addlike"));
	}

	/** An image picked from a provider that gives no file path is not attached: the attach button still opens the picker. */
	@Test
	public void imageWithoutFilePathIsNotAttached()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNews);
		NewsCommentActivity comments = openComments(main, "Booking a hotel room by phone");
		// With the storage permission granted, the attach button goes straight to the picker.
		shadowOf(comments.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		comments.findViewById(R.id.btn_attach).performClick();
		Intent picker = shadowOf(comments).getNextStartedActivityForResult().intent;
		// A content URI is returned as the picked image.
		shadowOf(comments).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		comments.findViewById(R.id.btn_attach).performClick();
		// The picker opens again, so nothing is attached and the button is not blocked.
		assertEquals(Intent.ACTION_PICK, shadowOf(comments).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void emptyCommentRefusedByServerThenCommentPosts()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctNews);
		NewsCommentActivity comments = openComments(main, "Booking a hotel room by phone");
		ListView list = comments.findViewById(R.id.list_news_comment);
		// Sending starts only after the first comments have come and loading has ended.
		AppRun.waitUntil(() -> AppRun.reached("getnewsfeedcomments") && !comments.isLoadingData());

		comments.findViewById(R.id.btn_send).performClick();
		// The server's refusal follows the progress dialog of the sending.
		AlertDialog refusal = AppRun.shownAlert();
		// The refusal text is the server's message for an empty comment.
		assertEquals("Veuillez écrire un commentaire avant de l'envoyer.", shadowOf(refusal).getMessage().toString());
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dismissing the refusal leaves the comments screen open.
		assertFalse(comments.isFinishing());

		((EditText) comments.findViewById(R.id.et_message_comment)).setText("Very useful.");
		comments.findViewById(R.id.btn_send).performClick();
		// The item had no comments before, so the posted one is the only row.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Very useful.", text(row(list, R.id.txt_comment_item_comment, "Very useful."), R.id.txt_comment_item_comment));
	}
}
