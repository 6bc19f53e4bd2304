/*
 * Prints the screens the app opens as text: the launcher's screen and, when the login system
 * property is set, the screen the login leads to. Each screen is printed as its class name and
 * title. After that come the visible TextViews that show text or a hint or take clicks, one per
 * line, with class, id name, text and checked or disabled state.
 */
package com.braririx;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: boots the app under Robolectric against the stand-in server, follows
 * the launcher to the screen it opens and prints what that screen shows. With -Dlogin and
 * -Dpassword it also logs in there and prints the screen the login opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		Activity screen = AppRun.startApp();
		print(screen);
		// Without -Dlogin, only the first screen is printed; a missing -Dpassword is sent as an
		// empty password.
		String login = System.getProperty("login");
		if (login != null)
		{
			((EditText) screen.findViewById(R.id.edit_user_name)).setText(login);
			((EditText) screen.findViewById(R.id.edit_password)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.login_button_validate).performClick();
			print(AppRun.launch(AppRun.nextStarted(screen)));
		}
	}

	private static void print(Activity screen)
	{
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
		print(screen.getWindow().getDecorView(), "  ");
	}

	/** The id's resource entry name; an id that the code sets, and the resources don't hold, as it is. */
	private static String idName(View view)
	{
		try
		{
			// Ids set in code are not resources and throw NotFoundException, hence the fallback to
			// the number.
			return view.getResources().getResourceEntryName(view.getId());
		}
		catch (Resources.NotFoundException e)
		{
			return String.valueOf(view.getId());
		}
	}

	private static void print(View view, String indent)
	{
		// An invisible or gone view is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
			// An empty text falls back to the hint, so a clickable view with neither prints as
			// hint "null".
			String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "hint \"" + text.getHint() + "\"";
			String state = (view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " checked" : " unchecked") : "")
					+ (view.isEnabled() ? "" : " disabled");
			if (text.getText().length() > 0 || text.getHint() != null || view.isClickable())
				System.out.println(indent + view.getClass().getSimpleName() + id + " " + shown + state);
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}
}
