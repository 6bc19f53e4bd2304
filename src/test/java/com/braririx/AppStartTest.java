package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.braririx.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launcherOpensLoginFormAfterItsTimeout()
	{
		Activity screen = AppRun.startApp();

		assertEquals(LoginActivity.class, screen.getClass());
		EditText user = screen.findViewById(R.id.edit_user_name);
		EditText password = screen.findViewById(R.id.edit_password);
		Button validate = screen.findViewById(R.id.login_button_validate);
		assertNotNull(user);
		assertNotNull(password);
		assertFalse(validate.isEnabled());
		user.setText("anna");
		assertFalse(validate.isEnabled());
		password.setText("anna-pass");
		assertTrue(validate.isEnabled());
	}
}
