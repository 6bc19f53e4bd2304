/*
 * Walks the placement flows that a first login leads to: the adaptive test for "ben", the
 * evaluation quiz for "carla", then the greeting screen and the main menu. A second login then
 * goes straight to MainActivity, which shows that the server recorded the finished placement.
 * Screens slide in with animations, so the helpers run the app clock until each view is shown
 * before clicking it. The quiz builds its questions at run time, so its views are found by walking
 * the view tree and filtering by type, text or id. One test reads StandInServer's request log to
 * confirm that a quiz with a blank choice is never sent.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braririx.ui.MainActivity;
import com.braririx.ui.QuizActivity;
import com.braririx.ui.TestAdaptatifActivity;
import com.braririx.ui.WelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** The placement tests that a login opens, then the greeting screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest
{
	/** Runs the app's clock until the view is on screen (the test's slide animations run meanwhile). */
	private static View shown(Activity screen, int id)
	{
		View[] view = new View[1];
		// Polls every 100 ms until the view exists and isShown is true, which also requires every
		// ancestor to be visible.
		AppRun.waitUntil(() -> {
			AppRun.advance(Duration.ofMillis(100));
			return (view[0] = screen.findViewById(id)) != null && view[0].isShown();
		});
		return view[0];
	}

	private static void click(Activity screen, int id)
	{
		shown(screen, id).performClick();
		// The extra 500 ms lets the next slide finish before the following lookup.
		AppRun.advance(Duration.ofMillis(500));
	}

	/** The adaptive test's button under the question shown (validate, next). */
	private static void action(Activity screen)
	{
		// The first child of formulaire is the question on screen, and its last child is its
		// action button.
		ViewGroup question = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.formulaire)).getChildAt(0);
		View button = question.getChildAt(question.getChildCount() - 1);
		// Fails the test if the button is still disabled, for example before a choice has been
		// made.
		assertTrue(button.isEnabled());
		button.performClick();
		AppRun.advance(Duration.ofMillis(500));
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) shown(screen, id)).getText().toString();
	}

	@Test
	public void adaptiveTestShowsServerLevelThenGreetingAndMainMenu()
	{
		Activity test = AppRun.logInFromStart("ben");
		// For "ben" the login opens the adaptive test and not the main menu.
		assertEquals(TestAdaptatifActivity.class, test.getClass());

		click(test, R.id.btStart);
		// View ids as the fragment builds them: a choice row is question id x 100 + answer id x 10,
		// a pair is left answer id / right answer id x 10, a tile is answer id + 20. A choice is
		// validated, then "next"; the last question of a section sends its answers with "next".
		// Vocabulary 1: a wrong choice, then the pairs with one wrong try.
		click(test, 101 * 100 + 1 * 10);
		action(test);
		action(test);
		// Left 1 with right 20 is the wrong try, then right 10 matches left 1, and the pairs 2
		// with 20 and 3 with 30 follow.
		click(test, 1);
		click(test, 20);
		click(test, 10);
		click(test, 2);
		click(test, 20);
		click(test, 3);
		click(test, 30);
		action(test);
		// Below the pass mark, so Grammar 1 comes next: two true tiles and a wrong one, a right choice.
		click(test, 1 + 20);
		click(test, 2 + 20);
		click(test, 3 + 20);
		action(test);
		// Question 202, answer 2 gives the id 20220.
		click(test, 202 * 100 + 2 * 10);
		action(test);
		action(test);
		// Passed, so Grammar 2: a right choice; then the results.
		click(test, 203 * 100 + 3 * 10);
		action(test);
		action(test);

		// Vocabulary 0.75 of 3 questions = 2.5/10, Grammar 2.67 of 3 = 8.9/10: general level 5.7, B1.
		AppRun.advance(Duration.ofSeconds(2));
		assertEquals("5.7/10", text(test, 34));
		assertEquals("2.5/10", ((TextView) shown(test, 100).findViewById(R.id.val)).getText().toString());
		assertEquals("B1", ((TextView) shown(test, 400).findViewById(R.id.lbl)).getText().toString());

		// This click leaves the results, and the greeting screen is started next.
		click(test, 602);
		Activity welcome = AppRun.launch(AppRun.nextStarted(test));
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertEquals("Bonjour ben", text(welcome, R.id.welcome_title));
		// After three seconds the greeting screen starts the main menu on its own.
		AppRun.advance(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(welcome).getComponent().getClassName());

		// Logging in again skips the placement, so the server kept the result.
		assertEquals(MainActivity.class, AppRun.logInFromStart("ben").getClass());
	}

	/** The views under the root that the filter keeps, in layout order. */
	private static <T extends View> List<T> views(View root, Class<T> type, java.util.function.Predicate<T> keep)
	{
		List<T> found = new ArrayList<>();
		// Views are collected depth-first, each parent before its children; hidden views fail
		// isShown, and so do all of their descendants.
		if (type.isInstance(root) && root.isShown() && keep.test(type.cast(root)))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type, keep));
		return found;
	}

	/** Waits for the quiz's questions, picks a choice and types an answer, then asks for the results. */
	private static void answerPart(Activity quiz, String choice, String answer)
	{
		View root = quiz.findViewById(R.id.quiz_container);
		// Waits until the quiz has built the radio button with this text.
		AppRun.waitUntil(() -> !views(root, RadioButton.class, b -> b.getText().toString().equals(choice)).isEmpty());
		views(root, RadioButton.class, b -> b.getText().toString().equals(choice)).get(0).performClick();
		views(root, EditText.class, e -> e.getId() == R.id.answer).get(0).setText(answer);
		// The results are asked for through the activity's menu, as a tap on the item would.
		Shadows.shadowOf(quiz).clickMenuItem(R.id.menu_quiz_results);
	}

	/** The score line that ends the results (the quiz's last section title). */
	private static String score(Activity quiz)
	{
		View root = quiz.findViewById(R.id.quiz_container);
		// correct_answer views appear only once the results are shown, so their presence means
		// scoring has finished.
		AppRun.waitUntil(() -> !views(root, TextView.class, t -> t.getId() == R.id.correct_answer).isEmpty());
		List<TextView> sections = views(root, TextView.class, t -> t.getId() == R.id.section_name);
		// The last section_name view holds the score line.
		return sections.get(sections.size() - 1).getText().toString();
	}

	@Test
	public void evaluationTestPartsShowServerScoreThenGreetingAndMainMenu()
	{
		// For "carla" the login opens the evaluation quiz.
		Activity quiz = AppRun.logInFromStart("carla");
		assertEquals(QuizActivity.class, quiz.getClass());

		// carla has done the first part: the grammar part comes, then comprehension.
		answerPart(quiz, "allons", "est");
		// One wrong choice, one right answer; then all right, and the level from the 3 of 4.
		assertEquals("YOUR SCORE: 1/2", score(quiz));
		// menu_next starts the next part of the quiz.
		Shadows.shadowOf(quiz).clickMenuItem(R.id.menu_next);
		Activity next = AppRun.launch(AppRun.nextStarted(quiz));
		assertEquals(QuizActivity.class, next.getClass());

		answerPart(next, "dix minutes", "lyon");
		assertEquals("YOUR SCORE: 2/2 - YOUR LEVEL: B1", score(next));
		Shadows.shadowOf(next).clickMenuItem(R.id.menu_next);
		Activity welcome = AppRun.launch(AppRun.nextStarted(next));
		assertEquals("Hello carla", text(welcome, R.id.welcome_title));
		AppRun.advance(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(welcome).getComponent().getClassName());

		assertEquals(MainActivity.class, AppRun.logInFromStart("carla").getClass());
	}

	@Test
	public void evaluationResultsRecreatedStillMoveOnToTheNextPart()
	{
		Activity login = AppRun.startApp();
		// Logging in step by step keeps the ActivityController, which recreate needs.
		AppRun.logIn(login, "carla", "carla-pass", false);
		ActivityController<QuizActivity> controller = AppRun.start(AppRun.nextStarted(login));
		answerPart(controller.get(), "allons", "est");
		assertEquals("YOUR SCORE: 1/2", score(controller.get()));

		// recreate destroys and rebuilds the activity, so menu_next must still work from the state
		// that was restored.
		controller.recreate();
		Shadows.shadowOf(controller.get()).clickMenuItem(R.id.menu_next);
		assertEquals(QuizActivity.class.getName(), AppRun.nextStarted(controller.get()).getComponent().getClassName());
	}

	@Test
	public void evaluationTestWithAChoiceLeftEmptyIsNotSent()
	{
		Activity quiz = AppRun.logInFromStart("carla");
		View root = quiz.findViewById(R.id.quiz_container);
		AppRun.waitUntil(() -> !views(root, EditText.class, e -> e.getId() == R.id.answer).isEmpty());
		// Only the typed answer is filled in; the choice is left blank.
		views(root, EditText.class, e -> e.getId() == R.id.answer).get(0).setText("est");
		Shadows.shadowOf(quiz).clickMenuItem(R.id.menu_quiz_results);

		assertEquals("Please answer all the questions.", Shadows.shadowOf(AppRun.shownAlert()).getMessage().toString());
		// Every request that was logged is checked, so no evaluation was sent at any point.
		for (Map<String, String> request : StandInServer.requests())
			assertNotEquals("sendevaluationtest", request.get("method"));
	}
}
