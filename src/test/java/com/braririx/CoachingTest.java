/*
 * Exercises the coaching section of the main menu as user anna, where the activity rows load into
 * ct_Groups. Each row starts the screen its task points at, and the questionnaire posts its
 * answers as JSON. openCoaching logs in and waits for the rows, while tasks and texts read them
 * from the view tree. openQuestionnaire and popUpMessage wait for screens and dialogs that appear
 * asynchronously before the tests read them. Outcomes are checked on the intents started and on
 * the requests StandInServer recorded.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braririx.data.model.Note;
import com.braririx.ui.BusinessFeedFragment;
import com.braririx.ui.FileViewerActivity;
import com.braririx.ui.MVDActivity;
import com.braririx.ui.NewsItemActivity;
import com.braririx.ui.VocabularyActivity;
import com.braririx.ui.dialog.PopUpDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Coaching from the main menu's drawer: the activities, the sections their tasks open and the questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class CoachingTest
{
	/**
	 * Collects in depth-first child order the texts of visible TextViews. A hidden group is
	 * skipped with everything under it, so its children's own visibility is never checked.
	 */
	private static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	private static Activity openCoaching()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctMessages);
		// The rows arrive asynchronously after the section opens; waiting for a first child avoids
		// reading an empty list.
		AppRun.waitUntil(() -> ((ViewGroup) main.findViewById(R.id.ct_Groups)).getChildCount() > 0);
		return main;
	}

	/** The rows of the coaching activities, in order. */
	private static List<View> tasks(Activity main)
	{
		List<View> tasks = new ArrayList<>();
		// Any view under ct_Groups with the id ct counts as a row, however deeply it is nested.
		for (View view : AppRun.views(main.findViewById(R.id.ct_Groups), View.class))
			if (view.getId() == R.id.ct)
				tasks.add(view);
		return tasks;
	}

	@Test
	public void coachingTasksOpenTheirSections()
	{
		Activity main = openCoaching();
		// The programme of the taught language; the news tasks are named after the items they open.
		assertEquals(List.of("Your learning needs", "Tell your coach what you need, so that your programme fits you."),
				texts(main.findViewById(R.id.quizz)));
		List<View> tasks = tasks(main);
		// Indices 0 and 1 depend on the row order the server's activities give.
		assertEquals("Watch: How to run a short meeting", texts(tasks.get(0)).get(0));
		assertEquals("Beginner lesson: Saying hello and introducing yourself", texts(tasks.get(1)).get(0));

		tasks.get(0).performClick();
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsItemActivity.class.getName(), news.getComponent().getClassName());
		// 0 is the default when the long extra is absent, so the check also fails if the news id
		// was never put in the intent.
		assertEquals(501L, news.getLongExtra(NewsItemActivity.EXTRA_LONG_NEWS_ITEM_ID, 0));
		assertTrue(news.getBooleanExtra(NewsItemActivity.EXTRA_BOOLEAN_IS_VIDEO, false));

		tasks.get(1).performClick();
		Intent lesson = shadowOf(main).getNextStartedActivity();
		assertEquals(MVDActivity.class.getName(), lesson.getComponent().getClassName());
		// The lesson id travels as an int extra under the plain key lessonid.
		assertEquals(504, lesson.getIntExtra("lessonid", 0));

		// The group's document: the viewer downloads the PDF from the server.
		main.findViewById(R.id.document).performClick();
		Activity viewer = AppRun.launch(shadowOf(main).getNextStartedActivity());
		assertEquals(FileViewerActivity.class, viewer.getClass());
		AppRun.waitUntil(() -> viewer.findViewById(R.id.ctLoader).getVisibility() == View.GONE);
		// A hidden loader alone would not prove a download, so the recorded request for the PDF's
		// path is searched for too.
		boolean downloaded = false;
		for (Map<String, String> request : StandInServer.requests())
			downloaded |= "/pics/entreprises/activities/week1-plan.pdf".equals(request.get("_path"));
		assertTrue(downloaded);

		// The third task starts no activity; instead it swaps the drawer's container to the
		// business feed fragment.
		tasks.get(2).performClick();
		assertTrue(((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.main_drawer_container) instanceof BusinessFeedFragment);
	}

	@Test
	public void specialisedVocabularyTaskOpensItsNote()
	{
		Activity main = openCoaching();
		// The fifth row is the specialised vocabulary task.
		tasks(main).get(4).performClick();
		// The task's theme and category are picked for the user, then its note opens.
		Intent note = AppRun.nextStarted(main);
		assertEquals(VocabularyActivity.class.getName(), note.getComponent().getClassName());
		// The note arrives as a Parcelable extra, and its id must match the task's note.
		assertEquals(302, ((Note) note.getParcelableExtra("note")).getNoteid());
		assertEquals("Finance", ((TextView) main.findViewById(R.id.tv_theme)).getText().toString());
		assertEquals("Banking", ((TextView) main.findViewById(R.id.tv_category)).getText().toString());
	}

	private static Activity openQuestionnaire(Activity main)
	{
		main.findViewById(R.id.quizz).performClick();
		// peek leaves the intent queued, so the questionnaire test can later take it with
		// getNextStartedActivity to hand main its result.
		Activity quiz = AppRun.launch(shadowOf(main).peekNextStartedActivity());
		// The questions are built after the screen opens; waiting for children keeps the tests
		// from clicking into an empty form.
		AppRun.waitUntil(() -> ((ViewGroup) quiz.findViewById(R.id.ctQuestionnaire)).getChildCount() > 0);
		return quiz;
	}

	private static String popUpMessage()
	{
		// The dialog must be both the latest one and showing, so a pop-up dismissed earlier is
		// never read by mistake.
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog && ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void questionnaireAnswersArePostedAndKeptByTheServer() throws Exception
	{
		Activity main = openCoaching();
		Activity quiz = openQuestionnaire(main);
		View form = quiz.findViewById(R.id.ctQuestionnaire);
		// The matrix rows are radio groups too, so radio 0 is question 1 and radios 1 and 2 are
		// the matrix's two rows.
		List<RadioGroup> radios = AppRun.views(form, RadioGroup.class);
		// Question 1 (one choice), 2 (several), 3 (a list) and the two rows of the matrix.
		radios.get(0).getChildAt(0).performClick();
		AppRun.views(form, CheckBox.class).get(0).performClick();
		// Selecting index 2 moves the list away from the entry it starts on.
		AppRun.views(form, Spinner.class).get(0).setSelection(2);
		radios.get(1).getChildAt(0).performClick();
		radios.get(2).getChildAt(2).performClick();
		quiz.findViewById(R.id.validate).performClick();

		assertEquals("Thank you, your answers have been sent.", popUpMessage());
		// quizdata is a JSON object keyed by question id, each with an answers array holding the
		// chosen options' reponseID; for example question 704's second entry holds 13.
		JSONObject sent = new JSONObject(AppRun.lastRequest("postCoachingQuizz").get("quizdata"));
		assertEquals(1, sent.getJSONObject("701").getJSONArray("answers").getJSONObject(0).getLong("reponseID"));
		assertEquals(4, sent.getJSONObject("702").getJSONArray("answers").getJSONObject(0).getLong("reponseID"));
		assertEquals(9, sent.getJSONObject("703").getJSONArray("answers").getJSONObject(0).getLong("reponseID"));
		assertEquals(13, sent.getJSONObject("704").getJSONArray("answers").getJSONObject(1).getLong("reponseID"));
		ShadowDialog.getLatestDialog().dismiss();
		// The quiz's result code is read only once it is finishing, after its pop-up has been
		// dismissed.
		AppRun.waitUntil(quiz::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());

		// Back in the programme the questionnaire is gone, and the server no longer offers it.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(View.GONE, main.findViewById(R.id.quizz).getVisibility());
		// Clearing the records lets the wait below see a fresh getactivities answer rather than
		// the one from opening the section earlier.
		StandInServer.clearRequests();
		AppRun.openSection(main, R.id.ctMessages);
		AppRun.waitUntil(() -> AppRun.lastRequest("getactivities") != null && !tasks(main).isEmpty());
		assertEquals(View.GONE, main.findViewById(R.id.quizz).getVisibility());
	}

	@Test
	public void questionnaireWithAnEmptyAnswerIsRefusedBeforeSending()
	{
		Activity quiz = openQuestionnaire(openCoaching());
		View form = quiz.findViewById(R.id.ctQuestionnaire);
		// Only questions 1 and 2 are answered, and the matrix rows are left untouched as well.
		AppRun.views(form, RadioGroup.class).get(0).getChildAt(0).performClick();
		AppRun.views(form, CheckBox.class).get(0).performClick();
		// The list question keeps its "select an answer" entry.
		quiz.findViewById(R.id.validate).performClick();

		assertEquals("Please answer all the questions.", popUpMessage());
		// No postCoachingQuizz request means the app refuses the form before sending anything.
		assertEquals(null, AppRun.lastRequest("postCoachingQuizz"));
		assertFalse(quiz.isFinishing());
	}
}
