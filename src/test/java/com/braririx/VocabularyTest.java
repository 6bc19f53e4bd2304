/*
 * Drives the vocabulary screens under Robolectric. Before each test, logIn logs in, records every
 * media source and player the app creates, and pauses frame callbacks. Tests then move the app's
 * clock in 16 ms frames through waitFor, launch screens from the intents the app queues, and check
 * both the views and the requests that StandInServer recorded, filtered by method through
 * requests. Tree-walking helpers (withText, button, click, stored) find views by text and cached
 * files by content. Besides the screens, the category page, specialised vocabulary, personal list
 * and quiz tests check the requests sent and the server's answers, such as quiz scores, re-fetched
 * lists and validated pages.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braririx.data.model.VocabularyCategoryItem;
import com.braririx.ui.QuizVocPersoActivity;
import com.braririx.ui.QuizzSetupVocPerso;
import com.braririx.ui.Quizz.QuizzMyVocabularyActivity;
import com.braririx.ui.Quizz.QuizzVocabularyActivity;
import com.braririx.ui.VocListAddActivity;
import com.braririx.ui.VocabularyActivity;
import com.braririx.ui.VocabularyCategoryItemActivity;
import com.braririx.ui.dialog.PopUpDialog;
import com.braririx.ui.dialog.SelectCategoryDialog;
import com.braririx.ui.dialog.SelectThemeVocabularyDialog;
import com.braririx.ui.views.Browser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** The vocabulary jobs, from the main menu's drawer after login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyTest
{
	/**
	 * Every data source the app's MediaPlayers asked about, in order, filled by the provider set
	 * in logIn.
	 */
	private final List<DataSource> played = new ArrayList<>();
	/**
	 * Shadows of every MediaPlayer created, in creation order, so tests can read a player's state.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Kept so tests can pause and resume the main screen.
	 */
	private ActivityController<Activity> mainController;
	private Activity main;

	@Before
	public void logIn()
	{
		// Each source is reported as a 300 ms media with no preparation delay, so any sound the
		// app loads can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// As AppRun.logInFromStart, keeping the main screen's controller to take it through a return.
		Activity login = AppRun.startApp();
		AppRun.logIn(login, "anna", "anna-pass", false);
		// The main screen's intent is the one queued by the login screen.
		mainController = AppRun.start(AppRun.nextStarted(login));
		main = mainController.get();
		// From here frames come at the app clock's pace (waitFor), as on a device: the category rows
		// rebind their icons on each layout pass, so frames drawn back to back would never let the
		// main looper idle.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Waits for the condition, one frame (16 ms of the app's clock) at a time (shared with
	 * GrammarTest, like the other package-visible helpers below).
	 */
	static void waitFor(BooleanSupplier condition)
	{
		// The clock moves one frame before every check, including the first, so each poll lets
		// frame callbacks and delayed tasks run.
		AppRun.waitUntil(() -> {
			AppRun.advance(Duration.ofMillis(16));
			return condition.getAsBoolean();
		});
	}

	/**
	 * Keeps the recorded requests whose "method" equals the given one, in recorded order. An
	 * unknown method gives an empty list.
	 */
	static List<Map<String, String>> requests(String method)
	{
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> request : StandInServer.requests())
			if (method.equals(request.get("method")))
				found.add(request);
		return found;
	}

	static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static byte[] bytes(File file)
	{
		try
		{
			return Files.readAllBytes(file.toPath());
		}
		catch (IOException e)
		{
			// The IOException becomes an AssertionError so that bytes can be called inside wait
			// conditions, which cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}

	/** A file under dir with these bytes, or null. */
	private static File stored(File dir, byte[] content)
	{
		// listFiles gives null for a missing or unreadable directory, which is treated as empty.
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			// Depth-first, returning the first match. Each file is read whole and compared byte
			// for byte.
			File found = file.isDirectory() ? stored(file, content) : Arrays.equals(bytes(file), content) ? file : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The rows of the category list, once the server's list has arrived. */
	private ListView categoryList()
	{
		AppRun.openSection(main, R.id.ctVocabulary);
		ListView list = main.findViewById(R.id.list_vocab_feed);
		// The adapter is null until the server's list arrives, so it is checked before counting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static int position(ListView list, String title)
	{
		// Rows are matched on the item's category title, and the first equal one is used. With no
		// match, the test fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((VocabularyCategoryItem) list.getAdapter().getItem(i)).getCategorytitle()))
				return i;
		throw new AssertionError("no row " + title);
	}

	/** Opens a page of a category from the list (a row opens page 1, a page icon its page). */
	private Activity openPage(ListView list, String category, int pageIcon)
	{
		int row = position(list, category);
		// A row view is built afresh from the adapter rather than taken from the list's children,
		// so the row needs no layout pass. The page icon is clicked on this built view.
		View view = list.getAdapter().getView(row, null, list);
		if (pageIcon == 0)
			list.performItemClick(view, row, row);
		else
			view.findViewById(pageIcon).performClick();
		// Both paths must open VocabularyCategoryItemActivity, which is then launched by hand.
		Intent intent = AppRun.nextStarted(main);
		assertEquals(VocabularyCategoryItemActivity.class.getName(), intent.getComponent().getClassName());
		return AppRun.launch(intent);
	}

	/** The views under root (root included) that are TextViews showing the text. */
	static List<TextView> withText(View root, String text)
	{
		List<TextView> found = new ArrayList<>();
		// The match is exact and visibility is not checked, so hidden views showing the text are
		// included too.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			found.add((TextView) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
		return found;
	}

	static Button button(View root)
	{
		// Returns the first Button in depth-first order, or null if there is none.
		if (root instanceof Button)
			return (Button) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				Button found = button(((ViewGroup) root).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	static PopUpDialog popUp()
	{
		// Only a showing PopUpDialog ends the wait, so a closed dialog or a dialog of another kind
		// is not returned.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog && ShadowDialog.getLatestDialog().isShowing());
		return (PopUpDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void categoryPageShowsWordsPlaysTheirSoundAndAddsOneToMyList()
	{
		ListView list = categoryList();
		assertEquals("Vocabulary workshop", text(main, R.id.title_feed_header));
		Activity page = openPage(list, "In the kitchen", 0);

		// The words load from the server; kettle is word 1 of 3.
		waitFor(() -> "kettle".equals(text(page, R.id.txv_word)));
		assertEquals("In the kitchen / Things on the worktop", text(page, R.id.txv_title));
		assertEquals("1/3", text(page, R.id.txv_progress));
		page.findViewById(R.id.txv_next).performClick();
		assertEquals("fridge", text(page, R.id.txv_word));
		// The translation is read from a freshly built view of row 0 in the page's list.
		assertEquals("réfrigérateur", text(((ListView) page.findViewById(android.R.id.list)).getAdapter().getView(0, null, null), R.id.text_translation));

		// The word's sound, downloaded from the server, plays from the device's copy.
		File sound = new File("stubs/server/data/files/vocabulary/fridge.mp3");
		// Waits until some file under the cache, at any depth, has exactly the bytes of fridge.mp3
		// from the server's files. This shows the download has finished.
		waitFor(() -> stored(page.getCacheDir(), bytes(sound)) != null);
		page.findViewById(R.id.image_sound).performClick();
		// The first player created plays this sound. STARTED means the app called start on it.
		waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The source played must be the cached local copy, not the server URL.
		assertEquals(DataSource.toDataSource(page, Uri.fromFile(stored(page.getCacheDir(), bytes(sound)))), played.get(0));

		page.findViewById(R.id.image_favorite).performClick();
		// The favourite icon asks for confirmation in a pop-up, and yes sends pv_addword.
		popUp().findViewById(R.id.yes).performClick();
		waitFor(() -> !requests("pv_addword").isEmpty());
		Map<String, String> added = requests("pv_addword").get(0);
		assertEquals("fridge", added.get("word"));
		assertEquals("réfrigérateur", added.get("translation"));
		assertEquals("The milk is in the fridge.", added.get("example"));
		// The pop-up then shows the text that Support.getText gives for this key and string
		// resource.
		assertEquals(Support.getText(page, "interface.mot_ajoute_dans_liste", R.string.added_favorite),
				((TextView) popUp().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void categoryListAnsweredWhilePausedFillsOnResume()
	{
		// Clicking the drawer row directly starts the list request without waiting for it.
		main.findViewById(R.id.ctVocabulary).performClick();
		mainController.pause();
		// Requests run one after another, so once this marker has run the list's answer waits on
		// the main looper; the next frame lets it through while the screen is paused.
		AtomicBoolean answered = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> answered.set(true));
		waitFor(answered::get);
		AppRun.advance(Duration.ofMillis(16));

		mainController.resume();
		ListView list = main.findViewById(R.id.list_vocab_feed);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// No progress dialog may still be showing once the list has filled after the resume.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	@Test
	public void pageQuizScoredByServerThenPageShowsValidated()
	{
		ListView list = categoryList();
		// This time the page is opened through the page-1 icon rather than the row.
		Activity page = openPage(list, "In the kitchen", R.id.image_vocab_page1);
		waitFor(() -> "kettle".equals(text(page, R.id.txv_word)));
		page.findViewById(R.id.txv_next).performClick();
		page.findViewById(R.id.txv_next).performClick();
		// On the last word, Next opens the page's quiz.
		page.findViewById(R.id.txv_next).performClick();
		Intent quizIntent = AppRun.nextStarted(page);
		assertEquals(QuizzVocabularyActivity.class.getName(), quizIntent.getComponent().getClassName());
		Activity quiz = AppRun.launch(quizIntent);

		View form = quiz.findViewById(R.id.formulaire);
		// Each row gives the question, the answer picked, and the answer the correction must mark.
		// Only the second pick is wrong, so the expected score is 2/3.
		String[][] questions = {
				{"Which word means \"bouilloire\"?", "kettle", "kettle"},
				{"Which word means \"réfrigérateur\"?", "spoon", "fridge"},
				{"Which word means \"cuillère\"?", "spoon", "spoon"}};
		for (String[] q : questions)
		{
			waitFor(() -> !withText(form, q[0]).isEmpty() && button(form) != null);
			((View) withText(form, q[1]).get(0).getParent()).performClick();
			// The same button first submits the answer; after the correction, the second click
			// moves on to the next question.
			button(form).performClick();
			// The correction marks the right answer.
			View right = (View) withText(form, q[2]).get(0).getParent();
			assertEquals(View.VISIBLE, right.findViewById(R.id.icone).getVisibility());
			button(form).performClick();
		}
		// The score the server computed from the answers sent.
		waitFor(() -> quiz.findViewById(34) != null && "2/3".equals(text(quiz, 34)));
		// Only the last recorded postquiz request is checked.
		Map<String, String> sent = requests("postquiz").get(requests("postquiz").size() - 1);
		assertEquals("vocabulary", sent.get("typesource"));
		assertEquals("1", sent.get("sourceid"));

		// The view with id 102 is clicked, and the quiz must then finish with RESULT_OK.
		quiz.findViewById(102).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
		// The result is delivered to the page by hand before going back.
		shadowOf(page).receiveResult(quizIntent, Activity.RESULT_OK, null);
		page.onBackPressed();

		// Back on the list, which the main screen reloads as it comes back, the page is validated.
		mainController.pause().resume();
		// Only the kitchen page's icon may turn valid. The bedroom row shows that validation is
		// kept per category.
		waitFor(() -> pageIcon(list, "In the kitchen") == R.drawable.serie_icon_1_valid);
		assertTrue(pageIcon(list, "In the bedroom") != R.drawable.serie_icon_1_valid);
	}

	/** Clicks the nearest view, from this one up, that listens to clicks. */
	static void click(View view)
	{
		// Climbs from the view through its parents to the first one with a click listener, so a
		// plain label can be used to click its row.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	/** Picks a row of the shown theme or category dialog and validates it. */
	private static void pick(String label)
	{
		// The dialog opens after the click, so this waits for one to be showing before reading its
		// list.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first view showing the label is used, and click goes up from it to the first view
		// that listens.
		click(withText(dialog.findViewById(R.id.ctList), label).get(0));
		dialog.findViewById(R.id.bt_finish).performClick();
	}

	@Test
	public void specialisedVocabularyThemeCategoryThenNoteInBrowser()
	{
		AppRun.openSection(main, R.id.ctVocaSpec);
		waitFor(() -> !requests("sv_getthemelist").isEmpty());
		// The click is repeated each frame until the theme dialog is the latest one, since earlier
		// clicks may not open it.
		waitFor(() -> {
			main.findViewById(R.id.themeLayout).performClick();
			return ShadowDialog.getLatestDialog() instanceof SelectThemeVocabularyDialog;
		});
		pick("Finance");
		waitFor(() -> "Finance".equals(text(main, R.id.tv_theme)) && !requests("sv_getcategorylist").isEmpty());
		// Picking Finance asks for the categories of theme 1.
		assertEquals("1", requests("sv_getcategorylist").get(0).get("themeid"));
		waitFor(() -> {
			main.findViewById(R.id.categoryLayout).performClick();
			return ShadowDialog.getLatestDialog() instanceof SelectCategoryDialog;
		});
		pick("Banking");

		ListView notes = main.findViewById(R.id.list);
		// Banking has two notes, and row 1 is Interest rates.
		waitFor(() -> notes.getAdapter().getCount() == 2);
		assertEquals("Interest rates", text(notes.getAdapter().getView(1, null, notes), R.id.text));
		notes.performItemClick(notes.getAdapter().getView(1, null, notes), 1, 1);
		Intent intent = AppRun.nextStarted(main);
		assertEquals(VocabularyActivity.class.getName(), intent.getComponent().getClassName());
		Activity note = AppRun.launch(intent);

		Browser browser = note.findViewById(R.id.browser);
		// The note's HTML is loaded into the Browser's WebView with a base URL. It must contain
		// the French term.
		waitFor(() -> shadowOf(browser.getWebView()).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(browser.getWebView()).getLastLoadDataWithBaseURL().data.contains("taux d'intérêt"));
	}

	/** The rows of my list, once the server's list has arrived. */
	private ListView myList()
	{
		AppRun.openSection(main, R.id.ctMyVoca);
		ListView list = main.findViewById(R.id.list);
		// Waits until the server's list has at least one row.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static List<String> words(ListView list)
	{
		List<String> words = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			words.add(text(list.getAdapter().getView(i, null, list), R.id.text_word) + "="
					+ text(list.getAdapter().getView(i, null, list), R.id.text_translation));
		return words;
	}

	@Test
	public void myListUpdatesAndDeletesWordsOnTheServer()
	{
		ListView list = myList();
		assertEquals(Arrays.asList("kettle=bouilloire", "meeting=réunion", "deadline=date limite"), words(list));

		// The row is tapped before bt_modify is used, and the row view is built again after each
		// step, so the views read match the adapter's current state.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.bt_modify).performClick();
		row = list.getAdapter().getView(1, null, list);
		((EditText) row.findViewById(R.id.et_translation)).setText("rendez-vous");
		// updateReminder sends the new translation, and the list must then show
		// meeting=rendez-vous.
		row.findViewById(R.id.updateReminder).performClick();
		waitFor(() -> words(list).contains("meeting=rendez-vous"));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_delete).performClick();
		popUp().findViewById(R.id.yes).performClick();
		// Deleting kettle, confirmed in the pop-up, leaves two rows.
		waitFor(() -> list.getAdapter().getCount() == 2);

		// The server kept both changes: the list it gives again (after the copy the app kept).
		AppRun.openSection(main, R.id.ctNews);
		ListView again = myList();
		waitFor(() -> words(again).equals(Arrays.asList("meeting=rendez-vous", "deadline=date limite")));
	}

	@Test
	public void addWordWithItsTranslationAndSound()
	{
		ListView list = myList();
		main.findViewById(R.id.ct_add).performClick();
		Intent intent = AppRun.nextStarted(main);
		assertEquals(VocListAddActivity.class.getName(), intent.getComponent().getClassName());
		Activity add = AppRun.launch(intent);

		((EditText) add.findViewById(R.id.et_word)).setText("umbrella");
		// ct_reverso loads the translation page into the WebView.
		add.findViewById(R.id.ct_reverso).performClick();
		WebView translation = add.findViewById(R.id.wv);
		waitFor(() -> shadowOf(translation).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(translation).getLastLoadDataWithBaseURL().data.contains("parapluie"));
		// Its sound, as the server gives it, is made ready to play.
		waitFor(() -> !played.isEmpty());
		// The sound's source is the server URL, not a cached file.
		assertEquals(DataSource.toDataSource(StandInServer.url() + "/files/vocabulary/umbrella.mp3"), played.get(0));

		((EditText) add.findViewById(R.id.et_reminder)).setText("parapluie");
		// Validating finishes the add screen. Its result is then passed to main by hand, so the
		// list can show the new word.
		shadowOf(add).clickMenuItem(R.id.menu_validate);
		waitFor(add::isFinishing);
		shadowOf(main).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> words(list).contains("umbrella=parapluie"));
	}

	@Test
	public void emptyWordIsNotSent()
	{
		myList();
		main.findViewById(R.id.ct_add).performClick();
		Activity add = AppRun.launch(AppRun.nextStarted(main));

		((EditText) add.findViewById(R.id.et_word)).setText("   ");
		shadowOf(add).clickMenuItem(R.id.menu_validate);
		// A blank word keeps the screen open.
		assertFalse(add.isFinishing());
		// Only the word typed next reaches the server.
		((EditText) add.findViewById(R.id.et_word)).setText("kettle");
		shadowOf(add).clickMenuItem(R.id.menu_validate);
		waitFor(add::isFinishing);
		// Exactly one pv_addword request was recorded, so the blank attempt sent none.
		assertEquals(1, requests("pv_addword").size());
		assertEquals("kettle", requests("pv_addword").get(0).get("word"));
	}

	@Test
	public void myQuizOnRecentWordsScoredByServer()
	{
		myList();
		main.findViewById(R.id.ct_quizz).performClick();
		Intent intent = AppRun.nextStarted(main);
		assertEquals(QuizzSetupVocPerso.class.getName(), intent.getComponent().getClassName());
		Activity setup = AppRun.launch(intent);
		// Recent words with spinner position 0; the request shows these as choixquest 2 and
		// nbquest 10.
		setup.findViewById(R.id.radio_recent).performClick();
		((Spinner) setup.findViewById(R.id.sp_number)).setSelection(0);
		shadowOf(setup).clickMenuItem(R.id.menu_validate);
		Intent quizIntent = AppRun.nextStarted(setup);
		assertEquals(QuizzMyVocabularyActivity.class.getName(), quizIntent.getComponent().getClassName());
		Activity quiz = AppRun.launch(quizIntent);

		View form = quiz.findViewById(R.id.formulaire);
		// The most recent words first; the second answer is wrong.
		String[][] questions = {
				{"Give the word for \"date limite\"", "deadline"},
				{"Give the word for \"réunion\"", "meting"},
				{"Give the word for \"bouilloire\"", "kettle"}};
		for (String[] q : questions)
		{
			waitFor(() -> !withText(form, q[0]).isEmpty() && button(form) != null);
			((EditText) form.findViewById(R.id.answer)).setText(q[1]);
			button(form).performClick();
			// q is compared by reference with the last row, which ends the loop before waiting for
			// a correction.
			if (q == questions[questions.length - 1])
				break;
			// The correction the server gave for the written answer (the last answer goes straight
			// to the results).
			waitFor(() -> form.findViewById(R.id.correct).getVisibility() == View.VISIBLE);
			// The wrong mark is visible only for the misspelt answer.
			assertEquals(q[1].equals("meting") ? View.VISIBLE : View.GONE, form.findViewById(R.id.wrong).getVisibility());
			button(form).performClick();
		}
		waitFor(() -> quiz.findViewById(34) != null && "2/3".equals(text(quiz, 34)));
		assertEquals("2", requests("getquiz").get(0).get("choixquest"));
		assertEquals("10", requests("getquiz").get(0).get("nbquest"));
	}

	@Test
	public void myQuizResultsAskedBeforeTheQuizCameSayItIsNotCompleted()
	{
		// Started as BaseActivity.goToQuizzMyVocabulary starts it.
		Intent intent = new Intent(main, QuizVocPersoActivity.class).putExtra("quizzType", 2).putExtra("quizzNb", 10);
		Activity quiz = AppRun.launch(intent);
		// Asking for results before any quiz has loaded must show an alert with the not-completed
		// text.
		shadowOf(quiz).clickMenuItem(R.id.menu_quiz_results);
		assertEquals(Support.getText(quiz, "interface.quiz_not_completed", R.string.error_not_filled),
				shadowOf(AppRun.shownAlert()).getMessage().toString());
	}

	private static int pageIcon(ListView list, String category)
	{
		View row = list.getAdapter().getView(position(list, category), null, list);
		// The resource id that the page-1 icon's drawable was created from is read through its
		// shadow.
		return shadowOf(((ImageView) row.findViewById(R.id.image_vocab_page1)).getDrawable()).getCreatedFromResId();
	}
}
