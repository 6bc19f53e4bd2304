/*
 * Static helpers that the tests use to drive the app under Robolectric. Everything that waits goes
 * through waitUntil, which drains the main looper, polls a condition and sleeps so that request
 * threads can post their results back. Screens are followed by taking the intent an activity
 * started and building it with launch or start, so a typical chain is startApp, logIn, nextStarted
 * and then launch. Request checks read StandInServer.requests() in arrival order, and view lookups
 * walk the tree depth first.
 */
package com.braririx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Drives the app under Robolectric for the tests and the start command: runs the main looper
 * while requests go to the stand-in server on their own threads, and follows started activities.
 */
public final class AppRun
{
	private AppRun()
	{
	}

	/** Runs the main looper until the condition holds; fails after 20 s of real time. */
	public static void waitUntil(BooleanSupplier condition)
	{
		// The deadline uses wall-clock nanoTime, not the shadow clock, so conditions that call
		// advance do not push it back; 20_000_000_000 ns is 20 s.
		long end = System.nanoTime() + 20_000_000_000L;
		while (true)
		{
			// idle() runs only tasks that are already due and never moves the clock, so delayed
			// posts need advance().
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The condition is checked before the deadline, so one that became true on the last
			// pass still returns instead of failing.
			if (System.nanoTime() > end)
				throw new AssertionError("timed out; showing: " + shownTexts());
			try
			{
				// The short sleep gives background request threads time to finish and post their
				// callbacks onto the main looper.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the alert that answers a request (the progress dialog is an AlertDialog too) and returns it. */
	public static AlertDialog shownAlert()
	{
		// The latest dialog must also be showing, so an alert dismissed earlier does not satisfy
		// the wait, and the excluded progress dialog keeps the wait going while a request is still
		// running.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The texts of the dialogs that show, so that a time-out tells what the app said instead. */
	private static List<String> shownTexts()
	{
		List<String> shown = new ArrayList<>();
		// Dialogs without a window are skipped because there is no decor view to read texts from.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.getWindow() != null)
				shown.addAll(texts(dialog.getWindow().getDecorView()));
		return shown;
	}

	/** Moves the app's clock on, running what falls due. */
	public static void advance(Duration duration)
	{
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Waits for the activity to start another one and returns the intent it used. */
	public static Intent nextStarted(Activity activity)
	{
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it consumed, since
		// getNextStartedActivity removes it from the queue and a second call would return
		// something else.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts, creates and resumes the activity that the intent names. */
	public static <T extends Activity> T launch(Intent intent)
	{
		return AppRun.<T>start(intent).get();
	}

	/** The same, keeping the controller that drives the activity's lifecycle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent)
	{
		try
		{
			// The intent must name an explicit component; the unchecked cast relies on the
			// caller's T matching that class.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs the whole lifecycle to resumed and visible before the controller is
			// returned.
			return Robolectric.buildActivity(type, intent).setup();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Boots the launcher and follows it to the screen it opens after its timeout. */
	public static Activity startApp()
	{
		Activity intro = Robolectric.buildActivity(com.braririx.ui.IntroActivity.class).setup().get();
		Intent[] next = new Intent[1];
		waitUntil(() -> {
			// Each pass moves the shadow clock 500 ms so the launcher's delayed start falls due;
			// the real-time deadline still bounds the loop.
			advance(Duration.ofMillis(500));
			return (next[0] = shadowOf(intro).getNextStartedActivity()) != null;
		});
		return launch(next[0]);
	}

	/** Fills the login form and presses its validate button. */
	public static void logIn(Activity login, String user, String password, boolean remember)
	{
		((EditText) login.findViewById(R.id.edit_user_name)).setText(user);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_checkbox_remember_me)).setChecked(remember);
		// The click runs synchronously; the activity it starts is picked up later by nextStarted.
		login.findViewById(R.id.login_button_validate).performClick();
	}

	/** From the app's start, logs in as a stand-in user (password: the name and "-pass") and returns the screen the login opens. */
	public static Activity logInFromStart(String user)
	{
		Activity login = startApp();
		logIn(login, user, user + "-pass", false);
		// Login must start another activity; that screen is built and resumed before it is
		// returned.
		return launch(nextStarted(login));
	}

	/** The last request of that method that reached the stand-in server, or null. */
	public static Map<String, String> lastRequest(String method)
	{
		Map<String, String> found = null;
		for (Map<String, String> request : StandInServer.requests())
			if (method.equals(request.get("method")))
				found = request;
		return found;
	}

	/** Whether a request of that method reached the stand-in server. */
	public static boolean reached(String method)
	{
		return lastRequest(method) != null;
	}

	/** The views of that type under the root, the root too, in layout order. */
	public static <T extends View> List<T> views(View root, Class<T> type)
	{
		List<T> views = new ArrayList<>();
		// The root is tested before its children, so a parent always comes before its descendants
		// in the list.
		if (type.isInstance(root))
			views.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return views;
	}

	/** The texts of the text views under the root, in layout order. */
	public static List<String> texts(View root)
	{
		List<String> texts = new ArrayList<>();
		// EditText and Button extend TextView, so field contents and button labels are included as
		// well.
		for (TextView view : views(root, TextView.class))
			texts.add(view.getText().toString());
		return texts;
	}

	/** Clicks a row of the main menu's drawer (its submenuClick) and runs the main looper. */
	public static void openSection(Activity main, int row)
	{
		main.findViewById(row).performClick();
		// Running the looper after the click lets the section's posted work start before the
		// caller waits on it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
