package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braririx.ui.CoursTelBookActivity;
import com.braririx.ui.CoursTelBookMoreActivity;
import com.braririx.ui.CoursTelTeacherProfile;
import com.braririx.ui.CoursTelTeachersActivity;
import com.braririx.ui.MainActivity;
import com.braririx.ui.dialog.PopUpDialog;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Lessons with a teacher, from the drawer of the main menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest
{
	private static Map<String, String> lastRequest(String method)
	{
		Map<String, String> last = null;
		for (Map<String, String> request : StandInServer.requests())
			if (method.equals(request.get("method")))
				last = request;
		return last;
	}

	private static PopUpDialog shownPopUp()
	{
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog && ShadowDialog.getLatestDialog().isShowing());
		return (PopUpDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Books the 09:00 slot of tomorrow (or of the next month's first day) with the teacher free then, and returns the booking form. */
	private static Activity bookingForm(Activity main)
	{
		AppRun.openSection(main, R.id.ctBook_lesson);
		LinearLayout days = main.findViewById(R.id.svContent);
		AppRun.waitUntil(() -> lastRequest("cours_tel_slots") != null);
		if (days.getChildCount() > 1)
			days.getChildAt(1).performClick();
		else
			main.findViewById(R.id.btMonthRight).performClick();
		// Slot ids count from 06:00 in 30 minute steps; a label's view id is the slot id * 12000.
		View nine = main.findViewById(7 * 12000);
		AppRun.waitUntil(nine::hasOnClickListeners);
		nine.performClick();

		Activity teachers = AppRun.launch(AppRun.nextStarted(main));
		assertEquals(CoursTelTeachersActivity.class, teachers.getClass());
		ListView list = teachers.findViewById(R.id.listView);
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.btBook).performClick();

		Activity profile = AppRun.launch(AppRun.nextStarted(teachers));
		assertEquals(CoursTelTeacherProfile.class, profile.getClass());
		profile.findViewById(R.id.btBook).performClick();
		Activity form = AppRun.launch(AppRun.nextStarted(profile));
		assertEquals(CoursTelBookActivity.class, form.getClass());
		return form;
	}

	@Test
	public void bookSlotThenFindItAmongBookedLessons()
	{
		Activity main = AppRun.logInFromStart("anna");
		Activity form = bookingForm(main);
		AppRun.waitUntil(() -> lastRequest("getcountries") != null);
		((EditText) form.findViewById(R.id.valMobile)).setText("0611223344");
		((EditText) form.findViewById(R.id.valMobileOther)).setText("0155667788");
		form.findViewById(R.id.btBook).performClick();

		PopUpDialog booked = shownPopUp();
		Map<String, String> booking = lastRequest("cours_tel_booking");
		assertEquals("0611223344", booking.get("phone"));
		booked.dismiss();
		Activity more = AppRun.launch(AppRun.nextStarted(form));
		assertEquals(CoursTelBookMoreActivity.class, more.getClass());
		more.findViewById(R.id.btSkip).performClick();

		Activity lessons = AppRun.launch(AppRun.nextStarted(more));
		assertEquals(MainActivity.class, lessons.getClass());
		ViewGroup list = lessons.findViewById(R.id.ct);
		AppRun.waitUntil(() -> list != null && list.getChildCount() == 2);
		assertEquals("Laura", ((TextView) list.getChildAt(0).findViewById(R.id.firstname)).getText().toString());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.phone_value)).getText().toString().contains("+33 0611223344"));
	}
}
