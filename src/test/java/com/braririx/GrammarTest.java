/*
 * Exercises the grammar section as user anna. Setup logs in, keeps the main screen's controller
 * and waits for the lesson list, and each test opens a lesson's main page, its detailed lessons or
 * its quiz from a row. Helpers find a row by lesson title, read the HTML the lesson screen loads,
 * and answer a quiz question by question while reading the server's corrections. The quiz tests
 * drive the lesson screen's lifecycle by hand: they pause it while the quiz is in front and
 * deliver the quiz's back intent with newIntent. This checks that the lesson screen closes and
 * does not reopen the quiz.
 */
package com.braririx;

import static com.braririx.VocabularyTest.button;
import static com.braririx.VocabularyTest.requests;
import static com.braririx.VocabularyTest.text;
import static com.braririx.VocabularyTest.waitFor;
import static com.braririx.VocabularyTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.braririx.data.model.GrammarItem;
import com.braririx.ui.GrammarItemActivity;
import com.braririx.ui.Quizz.QuizzGrammarActivity;
import com.braririx.ui.views.Browser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The grammar jobs, from the main menu's drawer after login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GrammarTest
{
	/**
	 * Pausing and resuming through this controller is how tests bring the main screen back to the
	 * front before reading a row's pin again.
	 */
	private ActivityController<Activity> mainController;
	private Activity main;
	/**
	 * Rows are read through the adapter, not the list's children, so they are available without
	 * being laid out.
	 */
	private ListView lessons;

	@Before
	public void openGrammar()
	{
		Activity login = AppRun.startApp();
		AppRun.logIn(login, "anna", "anna-pass", false);
		mainController = AppRun.start(AppRun.nextStarted(login));
		main = mainController.get();
		// Frames at the app clock's pace (see VocabularyTest).
		ShadowChoreographer.setPaused(true);
		AppRun.openSection(main, R.id.ctGram);
		lessons = main.findViewById(R.id.list_grammar_feed);
		waitFor(() -> lessons.getAdapter().getCount() > 0);
	}

	/**
	 * Asks the adapter for a fresh view, with nothing to recycle, for the first lesson whose title
	 * matches exactly; clicks on it reach the listeners the adapter sets. A missing lesson fails
	 * the test with its title.
	 */
	private View row(String title)
	{
		for (int i = 0; i < lessons.getAdapter().getCount(); i++)
			if (title.equals(((GrammarItem) lessons.getAdapter().getItem(i)).getLessontitle()))
				return lessons.getAdapter().getView(i, null, lessons);
		throw new AssertionError("no lesson " + title);
	}

	/** The page the lesson screen shows in its browser view. */
	private static String page(Activity lesson)
	{
		Browser browser = lesson.findViewById(R.id.browser);
		// The lesson's HTML is loaded as data with a base URL, so the shadow's last
		// loadDataWithBaseURL call holds it once the screen has loaded.
		waitFor(() -> browser != null && shadowOf(browser.getWebView()).getLastLoadDataWithBaseURL() != null);
		return shadowOf(browser.getWebView()).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * The class name is checked before launching, so a wrong screen fails with its name rather
	 * than later on a cast.
	 */
	private static Activity started(Activity from, Class<?> type)
	{
		Intent intent = AppRun.nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return AppRun.launch(intent);
	}

	@Test
	public void mainLessonAndDetailedLessonPagesInBrowser()
	{
		assertEquals("Grammar workshop", text(main, R.id.title_grammar_feed_header));
		row("The present simple").findViewById(R.id.image_grammar_item_main_lesson).performClick();
		Activity lesson = started(main, GrammarItemActivity.class);
		assertTrue(page(lesson).contains("habits and facts"));

		row("The present simple").findViewById(R.id.image_grammar_item_detailed_lesson).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog details = ShadowDialog.getLatestDialog();
		ListView list = details.findViewById(R.id.list_grammar_feed);
		// The detailed lessons load into the dialog's own list, and the present simple has two of
		// them.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The first detailed-list request must name main lesson 1.
		assertEquals("1", requests("getGrammarDetailedLessonList").get(0).get("mainlessonid"));
		// The second detailed lesson, at position 1, is clicked, and its screen is started from
		// the main screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity detailed = started(main, GrammarItemActivity.class);
		assertTrue(page(detailed).contains("always, usually, often"));
	}

	/** Answers the quiz: each question's text, then the option to pick or the text to type. */
	private static void answer(Activity quiz, String[][] questions)
	{
		View form = quiz.findViewById(R.id.formulaire);
		// Each entry holds the question text, the answer, and optionally the correction expected
		// when that written answer is judged wrong.
		for (String[] q : questions)
		{
			// A question shows only after the previous one's Next, so the loop waits for its text
			// and a button before answering.
			waitFor(() -> !withText(form, q[0]).isEmpty() && button(form) != null);
			// An EditText in the answer slot marks a written question, where the answer is typed;
			// otherwise the option is chosen by clicking its text's parent.
			boolean written = form.findViewById(R.id.answer) instanceof EditText;
			if (written)
				((EditText) form.findViewById(R.id.answer)).setText(q[1]);
			else
				((View) withText(form, q[1]).get(0).getParent()).performClick();
			// The first click submits the answer.
			button(form).performClick();
			// A last written answer goes straight to the results; after a choice, Next does.
			if (written && q == questions[questions.length - 1])
				return;
			// A third entry means the server must reject this written answer and show that entry
			// as the correction.
			if (q.length > 2)
			{
				// The correction: the written answer the server found wrong, with the right one.
				waitFor(() -> form.findViewById(R.id.wrong).getVisibility() == View.VISIBLE);
				assertEquals(q[2], text(form, R.id.correction));
			}
			// The second click moves on to the next question.
			button(form).performClick();
		}
	}

	@Test
	public void lessonQuizScoredByServerThenLessonValidated()
	{
		assertFalse(quizPinGreen("The present simple"));
		row("The present simple").findViewById(R.id.image_grammar_item_quiz).performClick();
		Activity lesson = started(main, GrammarItemActivity.class);
		Intent quizIntent = AppRun.nextStarted(lesson);
		assertEquals(QuizzGrammarActivity.class.getName(), quizIntent.getComponent().getClassName());
		Activity quiz = AppRun.launch(quizIntent);

		// Two right answers out of three give the score 2/3: the second answer is wrong and is
		// corrected to don't like.
		answer(quiz, new String[][] {
				{"She ___ to work by bus.", "goes"},
				{"They ___ coffee. (not / like)", "doesn't like", "don't like"},
				{"___ he play tennis?", "Does"}});
		waitFor(() -> quiz.findViewById(34) != null && "2/3".equals(text(quiz, 34)));

		quiz.findViewById(102).performClick();
		// The quiz's result code is handed back to the lesson screen by hand, after which the
		// lesson screen must be finishing.
		shadowOf(lesson).receiveResult(quizIntent, shadowOf(quiz).getResultCode(), null);
		assertTrue(lesson.isFinishing());
		// Once the main screen is back in front, only the present simple's pin turns green.
		mainController.pause().resume();
		waitFor(() -> quizPinGreen("The present simple"));
		assertFalse(quizPinGreen("The past simple"));
	}

	private boolean quizPinGreen(String title)
	{
		ImageView pin = row(title).findViewById(R.id.image_grammar_item_quiz);
		// A pin counts as green only when its drawable was created from test_pin_green.
		return shadowOf(pin.getDrawable()).getCreatedFromResId() == R.drawable.test_pin_green;
	}

	@Test
	public void lessonOpenedAfterLeavingAQuizStaysOpen()
	{
		row("The past simple").findViewById(R.id.image_grammar_item_main_lesson).performClick();
		ActivityController<Activity> lesson = AppRun.start(AppRun.nextStarted(main));
		// The quiz item works once the screen has the lesson's quiz from the server.
		waitFor(() -> {
			shadowOf(lesson.get()).clickMenuItem(R.id.menu_quiz);
			return shadowOf(lesson.get()).peekNextStartedActivity() != null;
		});
		Activity quiz = started(lesson.get(), QuizzGrammarActivity.class);
		// The lesson screen is paused by hand, as it would be with the quiz in front.
		lesson.pause();
		waitFor(() -> !withText(quiz.findViewById(R.id.formulaire), "Yesterday I ___ to the cinema.").isEmpty());

		// Back in the quiz returns to the lesson screen (brought back to the front), which closes.
		quiz.onBackPressed();
		Intent back = shadowOf(quiz).getNextStartedActivity();
		assertEquals(GrammarItemActivity.class.getName(), back.getComponent().getClassName());
		// newIntent, then resume, hands the back intent to the paused lesson screen as if it were
		// brought to the front.
		lesson.newIntent(back).resume();
		assertTrue(lesson.get().isFinishing());

		// A lesson opened afterwards stays open and shows its page.
		mainController.pause().resume();
		row("The present simple").findViewById(R.id.image_grammar_item_main_lesson).performClick();
		Activity next = started(main, GrammarItemActivity.class);
		assertTrue(page(next).contains("habits and facts"));
		// The closing of the previous lesson screen must not carry over to the lesson opened next.
		assertFalse(next.isFinishing());
	}

	@Test
	public void quizLeftByBackTwiceOnASoundQuestion()
	{
		// The players keep to a device's states: a call on a released one throws.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// EMULATE makes a shadow player throw on a call made in a state where a device's player
		// would refuse it.
		row("The past simple").findViewById(R.id.image_grammar_item_quiz).performClick();
		ActivityController<Activity> lesson = AppRun.start(AppRun.nextStarted(main));
		Activity quiz = started(lesson.get(), QuizzGrammarActivity.class);
		lesson.pause();
		waitFor(() -> !withText(quiz.findViewById(R.id.formulaire), "Yesterday I ___ to the cinema.").isEmpty());

		// Its sound is not played; back is pressed twice in a row, and the lesson screen closes.
		quiz.onBackPressed();
		// The second back comes straight after the first, and the test requires it to end in a
		// finishing quiz rather than an exception.
		quiz.onBackPressed();
		assertTrue(quiz.isFinishing());
		lesson.newIntent(shadowOf(quiz).getNextStartedActivity()).resume();
		assertTrue(lesson.get().isFinishing());
	}

	@Test
	public void quizLeftAtOnceIsNotOpenedAgain()
	{
		row("The present simple").findViewById(R.id.image_grammar_item_quiz).performClick();
		ActivityController<Activity> lesson = AppRun.start(AppRun.nextStarted(main));
		// The lesson's quiz comes while the lesson screen is still in front.
		waitFor(() -> !((GrammarItemActivity) lesson.get()).isLoadingData());
		Activity quiz = started(lesson.get(), QuizzGrammarActivity.class);
		lesson.pause();

		// Back in the quiz at once returns to the lesson screen, which closes.
		quiz.onBackPressed();
		lesson.newIntent(shadowOf(quiz).getNextStartedActivity()).resume();
		assertTrue(lesson.get().isFinishing());
		// The lesson screen is destroyed and the clock moved on a second, so a delayed start of
		// the quiz would have happened before the null check.
		lesson.pause().stop().destroy();
		AppRun.advance(Duration.ofSeconds(1));
		assertNull(shadowOf(lesson.get()).getNextStartedActivity());
	}

	@Test
	public void lessonWithoutQuizShowsServerRefusal()
	{
		row("Reported speech").findViewById(R.id.image_grammar_item_quiz).performClick();
		Activity lesson = started(main, GrammarItemActivity.class);
		Activity quiz = started(lesson, QuizzGrammarActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Exactly one view in the dialog must hold the server's refusal.
		assertTrue(withText(dialog.getWindow().getDecorView(), "This lesson has no quiz yet.").size() == 1);
		// The first getquiz request must carry sourceid 3 for this lesson.
		assertEquals("3", requests("getquiz").get(0).get("sourceid"));
	}
}
