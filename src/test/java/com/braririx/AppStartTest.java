/*
 * Checks the launcher path: after its delay it opens LoginActivity, whose validate button stays
 * disabled until both fields are filled. It also checks that with the "nl" qualifier the first
 * translations request carries the expected language code, and that a launcher recreated partway
 * through its wait still goes on to login.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.braririx.ui.IntroActivity;
import com.braririx.ui.LoginActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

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
		// With both fields empty, and again with only the user name filled, validate stays
		// disabled; it enables only once the password is set as well.
		assertFalse(validate.isEnabled());
		user.setText("anna");
		assertFalse(validate.isEnabled());
		password.setText("anna-pass");
		assertTrue(validate.isEnabled());
	}

	@Test
	@Config(qualifiers = "nl")
	public void dutchDeviceAsksForTranslationsByTheBibliographicCode()
	{
		AppRun.startApp();

		// The first translations request is in the device's language; English follows as the fallback.
		Map<String, String> first = StandInServer.requests().stream()
				.filter(request -> "gettranslation".equals(request.get("method"))).findFirst().get();
		// The stream keeps arrival order, so findFirst picks the earliest gettranslation request,
		// which must be the device-language one.
		assertEquals("DUT", first.get("mothertongue"));
	}

	@Test
	public void launcherRecreatedDuringItsWaitStillOpensLogin()
	{
		ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
		// Waiting for translations first means the following advance measures only the launcher's
		// own delay.
		AppRun.waitUntil(() -> Support.getTextService(controller.get()).hasTranslations());
		AppRun.advance(Duration.ofSeconds(1));
		// One second in, the launcher has not started anything yet, so the recreate below lands
		// during its wait.
		assertNull(Shadows.shadowOf(controller.get()).getNextStartedActivity());

		// recreate() destroys the instance and builds a new one; controller.get() afterwards
		// returns the new activity, which has to start login within three more seconds.
		controller.recreate();
		AppRun.advance(Duration.ofSeconds(3));
		Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
		assertNotNull("the recreated launcher went nowhere", next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
