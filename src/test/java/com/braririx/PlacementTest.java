package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braririx.ui.MainActivity;
import com.braririx.ui.TestAdaptatifActivity;
import com.braririx.ui.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The placement tests that a login opens, then the greeting screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest
{
	/** Runs the app's clock until the view is on screen (the test's slide animations run meanwhile). */
	private static View shown(Activity screen, int id)
	{
		View[] view = new View[1];
		AppRun.waitUntil(() -> {
			AppRun.advance(Duration.ofMillis(100));
			return (view[0] = screen.findViewById(id)) != null && view[0].isShown();
		});
		return view[0];
	}

	private static void click(Activity screen, int id)
	{
		shown(screen, id).performClick();
		AppRun.advance(Duration.ofMillis(500));
	}

	/** The adaptive test's button under the question shown (validate, next). */
	private static void action(Activity screen)
	{
		ViewGroup question = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.formulaire)).getChildAt(0);
		View button = question.getChildAt(question.getChildCount() - 1);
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
		assertEquals(TestAdaptatifActivity.class, test.getClass());

		click(test, R.id.btStart);
		// Vocabulary 1: a wrong choice (question 101, answer 1), then the pairs with one wrong try.
		click(test, 101 * 100 + 10);
		action(test);
		action(test);
		click(test, 1);
		click(test, 20);
		click(test, 10);
		click(test, 2);
		click(test, 20);
		click(test, 3);
		click(test, 30);
		action(test);
		// Below the pass mark: Grammar 1 comes next. Picks: two true tiles and a wrong one.
		click(test, 1 + 20);
		click(test, 2 + 20);
		click(test, 3 + 20);
		action(test);
		click(test, 202 * 100 + 20);
		action(test);
		action(test);
		// Grammar 2.
		click(test, 203 * 100 + 30);
		action(test);
		action(test);

		AppRun.advance(Duration.ofSeconds(2));
		assertEquals("5.7/10", text(test, 34));
		assertEquals("B1", ((TextView) shown(test, 400).findViewById(R.id.lbl)).getText().toString());

		click(test, 602);
		Activity welcome = AppRun.launch(AppRun.nextStarted(test));
		assertEquals(WelcomeActivity.class, welcome.getClass());
		assertEquals("Bonjour ben", text(welcome, R.id.welcome_title));
		AppRun.advance(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(welcome).getComponent().getClassName());

		assertEquals(MainActivity.class, AppRun.logInFromStart("ben").getClass());
	}
}
