/*
 * Signs attendance sheets on the signature pad and checks what reaches StandInServer. Users route
 * the flow: david gets session sheets, emma a self-study certificate and fanny the drawer badge
 * and history. Each test logs in from the start, waits for the screen's dates or text to load,
 * draws a stroke with sign, then validates and waits for the next state.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braririx.ui.AttendancesActivity;
import com.braririx.ui.AttendancesHistoryActivity;
import com.braririx.ui.AttendancesSAActivity;
import com.braririx.ui.dialog.PopUpDialog;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Signing attendance sheets, from the login path and from the drawer, and their history. */
@RunWith(RobolectricTestRunner.class)
public class AttendancesTest
{
	/** Draws a stroke on the signature pad as a finger would. */
	private static void sign(Activity screen)
	{
		View pad = screen.findViewById(R.id.cadre);
		long t = SystemClock.uptimeMillis();
		// Four points give DOWN, MOVE, MOVE, UP with event times t, t+30, t+60 and t+90; the
		// shared downTime t makes them one gesture.
		float[][] points = {{20, 30}, {60, 80}, {110, 40}, {160, 90}};
		for (int i = 0; i < points.length; i++)
		{
			// The nested choice maps i=0 to ACTION_DOWN, i=3 to ACTION_UP and everything in
			// between to ACTION_MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, points[i][0], points[i][1], 0));
		}
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean allDoneShown()
	{
		// The all-done message is recognised as a showing PopUpDialog, not as an AlertDialog.
		return ShadowDialog.getLatestDialog() instanceof PopUpDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void loginPathSignsSessionsInTurnUntilAllDone()
	{
		Activity screen = AppRun.logInFromStart("david");
		assertEquals(AttendancesActivity.class, screen.getClass());
		// The sheet loads asynchronously, so the first session's date is awaited before anything
		// is read.
		AppRun.waitUntil(() -> text(screen, R.id.val_date).equals("11/03/2024"));
		assertEquals("1h30", text(screen, R.id.val_duree));

		sign(screen);
		screen.findViewById(R.id.bt_validate).performClick();
		AppRun.waitUntil(() -> text(screen, R.id.val_date).equals("18/03/2024"));
		// The upload request for the first sheet carries that session's id and the file name of
		// the signature image.
		Map<String, String> upload = AppRun.lastRequest("upload");
		assertEquals("7002", upload.get("sessionIDAS"));
		assertEquals("resize.png", upload.get("attachment"));

		sign(screen);
		screen.findViewById(R.id.bt_validate).performClick();
		// Closing the popups (saved, all done) leaves the screen once nothing is left to sign.
		AppRun.waitUntil(() -> {
			// Every shown dialog is dismissed on each pass because the popups appear one after
			// another as earlier ones close.
			for (Dialog popup : ShadowDialog.getShownDialogs())
				popup.dismiss();
			return screen.isFinishing();
		});
	}

	@Test
	public void loginPathSignsSelfStudyCertificate()
	{
		Activity screen = AppRun.logInFromStart("emma");
		assertEquals(AttendancesSAActivity.class, screen.getClass());
		AppRun.waitUntil(() -> text(screen, R.id.lbl_desc).contains("Emma Petit"));
		assertEquals("31/03/2024", text(screen, R.id.lbl_to));

		sign(screen);
		screen.findViewById(R.id.bt_validate).performClick();
		// The page comes back with the user's own signature, which shows the all-done popup.
		AppRun.waitUntil(AttendancesTest::allDoneShown);
		assertEquals("7101", AppRun.lastRequest("uploadSA").get("signatureID"));
		assertEquals("42", AppRun.lastRequest("uploadSA").get("LastOffreTarifID"));
	}

	@Test
	public void selfStudyCertificateColoursExactlyTheBracedName()
	{
		Activity screen = AppRun.logInFromStart("emma");
		AppRun.waitUntil(() -> text(screen, R.id.lbl_desc).contains("Emma Petit"));
		Spanned desc = (Spanned) ((TextView) screen.findViewById(R.id.lbl_desc)).getText();
		assertEquals("I, the undersigned, Emma Petit, certify that I followed this self-study course.", desc.toString());
		// Exactly one colour span is allowed, and its start and end must match the name's position
		// in the sentence.
		ForegroundColorSpan[] spans = desc.getSpans(0, desc.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(desc.toString().indexOf("Emma Petit"), desc.getSpanStart(spans[0]));
		assertEquals(desc.toString().indexOf("Emma Petit") + "Emma Petit".length(), desc.getSpanEnd(spans[0]));
	}

	@Test
	public void signingFromDrawerLowersBadgeCount()
	{
		Activity main = AppRun.logInFromStart("fanny");
		TextView badge = main.findViewById(R.id.pastille_attendances);
		// The badge must show 1 pending sheet before signing; after signing it hides and its text
		// drops to "0".
		AppRun.waitUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));

		AppRun.openSection(main, R.id.ctAttendances);
		AppRun.waitUntil(() -> text(main, R.id.val_date).equals("25/03/2024"));
		sign(main);
		main.findViewById(R.id.bt_validate).performClick();

		AppRun.waitUntil(() -> badge.getVisibility() == View.GONE);
		assertEquals("0", badge.getText().toString());
	}

	@Test
	public void historyCountsSignedAndMissedSessions()
	{
		Activity main = AppRun.logInFromStart("fanny");
		AppRun.openSection(main, R.id.ctAttendances);
		// showAll is enabled only after the section has loaded, so clicking earlier would start
		// nothing.
		AppRun.waitUntil(() -> main.findViewById(R.id.showAll).isEnabled());
		main.findViewById(R.id.showAll).performClick();
		Activity history = AppRun.launch(AppRun.nextStarted(main));
		assertEquals(AttendancesHistoryActivity.class, history.getClass());

		// The counters end with their value after a space: 2 sessions in total, 1 signed and 1
		// missed.
		AppRun.waitUntil(() -> text(history, R.id.nb_total).endsWith(" 2"));
		assertTrue(text(history, R.id.nb_sign).endsWith(" 1"));
		assertTrue(text(history, R.id.nb_missed).endsWith(" 1"));
		assertEquals("18/03/2024 - 25/03/2024", text(history, R.id.val_date));
	}

	@Test
	public void emptyPadCannotBeValidated()
	{
		Activity screen = AppRun.logInFromStart("david");
		AppRun.waitUntil(() -> text(screen, R.id.val_date).equals("11/03/2024"));
		// Validate is disabled on a blank pad, enabled by a stroke and disabled again by reset.
		assertFalse(screen.findViewById(R.id.bt_validate).isEnabled());

		sign(screen);
		assertTrue(screen.findViewById(R.id.bt_validate).isEnabled());
		screen.findViewById(R.id.bt_reset).performClick();
		assertFalse(screen.findViewById(R.id.bt_validate).isEnabled());
	}
}
