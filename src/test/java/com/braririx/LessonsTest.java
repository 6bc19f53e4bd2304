/*
 * Exercises lessons with a teacher for users anna, fanny and hugo. A booking picks a day and slot,
 * a teacher from the free list, and that teacher's profile, then sends the form and answers the
 * offer of more slots. Other tests cover booked lessons, reports, sheets and web booking. Helpers
 * chain these steps, each waiting for an asynchronous list or dialog before clicking, then
 * launching the started intent and checking its class. Results between screens are passed by hand
 * with receiveResult, and outcomes are checked on the views and on StandInServer's recorded
 * requests.
 */
package com.braririx;

import static com.braririx.VocabularyTest.click;
import static com.braririx.VocabularyTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braririx.data.model.ActivitySheet;
import com.braririx.ui.CoursTelBookActivity;
import com.braririx.ui.CoursTelBookMoreActivity;
import com.braririx.ui.CoursTelTeacherProfile;
import com.braririx.ui.CoursTelTeachersActivity;
import com.braririx.ui.FileViewerActivity;
import com.braririx.ui.LessonReportActivity;
import com.braririx.ui.LessonSupportActivity;
import com.braririx.ui.MainActivity;
import com.braririx.ui.dialog.InfoActivitySheetDialog;
import com.braririx.ui.dialog.PopUpDialog;
import com.braririx.ui.views.BrowserWithCookies;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Lessons with a teacher, from the drawer of the main menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest
{
	/**
	 * Waits until the latest dialog is a PopUpDialog that is showing, then returns it for the
	 * caller to read or dismiss.
	 */
	private static PopUpDialog shownPopUp()
	{
		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PopUpDialog && ShadowDialog.getLatestDialog().isShowing());
		return (PopUpDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Picks the slot of tomorrow (or of the next month's first day) and opens the profile of the free teacher at that row of the list. */
	private static Activity teacherProfile(Activity main, int slot, int row)
	{
		AppRun.openSection(main, R.id.ctBook_lesson);
		LinearLayout days = main.findViewById(R.id.svContent);
		// The day strip comes from the cours_tel_slots answer, so its children are counted only
		// after that request.
		AppRun.waitUntil(() -> AppRun.lastRequest("cours_tel_slots") != null);
		// If the strip has only one day, tomorrow is not in it, so the right arrow moves on to the
		// next month instead.
		if (days.getChildCount() > 1)
			days.getChildAt(1).performClick();
		else
			main.findViewById(R.id.btMonthRight).performClick();
		// Slot ids count from 06:00 in 30 minute steps; a label's view id is the slot id * 12000.
		View label = main.findViewById(slot * 12000);
		// For slot 7 the label's id is 7 * 12000 = 84000. The click is made only once the label
		// has a listener, because the slot data sets it.
		AppRun.waitUntil(label::hasOnClickListeners);
		label.performClick();

		Activity teachers = AppRun.launch(AppRun.nextStarted(main));
		assertEquals(CoursTelTeachersActivity.class, teachers.getClass());
		ListView list = teachers.findViewById(R.id.listView);
		// A count above row guarantees the requested row exists, and populateItems lays the rows
		// out so getChildAt can reach them.
		AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		shadowOf(list).populateItems();
		list.getChildAt(row).findViewById(R.id.btBook).performClick();

		Activity profile = AppRun.launch(AppRun.nextStarted(teachers));
		assertEquals(CoursTelTeacherProfile.class, profile.getClass());
		return profile;
	}

	/** Books the 09:00 slot with the teacher free then, and returns the booking form. */
	private static Activity bookingForm(Activity main)
	{
		// Slot 7 with row 0 picks the first free teacher at that time, whose profile leads to the
		// booking form.
		Activity profile = teacherProfile(main, 7, 0);
		profile.findViewById(R.id.btBook).performClick();
		Activity form = AppRun.launch(AppRun.nextStarted(profile));
		assertEquals(CoursTelBookActivity.class, form.getClass());
		return form;
	}

	/** Sends the booking form with the user's phone numbers; returns the screen the success message leads to. */
	private static Activity sendBooking(Activity form)
	{
		// The extension field is filled from the user's data, so a non-empty extension shows the
		// form has loaded before the numbers are typed.
		AppRun.waitUntil(() -> ((EditText) form.findViewById(R.id.valExtension)).getText().length() > 0);
		((EditText) form.findViewById(R.id.valMobile)).setText("0611223344");
		((EditText) form.findViewById(R.id.valMobileOther)).setText("0155667788");
		form.findViewById(R.id.btBook).performClick();
		// The success pop-up is dismissed, then the screen it leads to is launched and returned.
		shownPopUp().dismiss();
		return AppRun.launch(AppRun.nextStarted(form));
	}

	/**
	 * Joins the text of every TextView under the view, each followed by a newline, in depth-first
	 * order; unlike CoachingTest's helper it ignores visibility.
	 */
	private static String texts(View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	@Test
	public void bookSlotThenFindItAmongBookedLessons()
	{
		Activity main = AppRun.logInFromStart("anna");
		Activity more = sendBooking(bookingForm(main));
		// phone carries the mobile number typed into the form.
		assertEquals("0611223344", AppRun.lastRequest("cours_tel_booking").get("phone"));
		// The server offers the same slot in the next weeks, for the one credit left.
		assertEquals(CoursTelBookMoreActivity.class, more.getClass());
		// Skipping the extra slots leads to the main screen's list of booked lessons.
		more.findViewById(R.id.btSkip).performClick();

		Activity lessons = AppRun.launch(AppRun.nextStarted(more));
		assertEquals(MainActivity.class, lessons.getClass());
		ViewGroup list = lessons.findViewById(R.id.ct);
		// There are three rows here against the two that openFirstBookedLesson finds before any
		// booking, so the new lesson is among them.
		AppRun.waitUntil(() -> list != null && list.getChildCount() == 3);
		assertEquals("Laura", ((TextView) list.getChildAt(0).findViewById(R.id.firstname)).getText().toString());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.phone_value)).getText().toString().contains("+33 0611223344"));
		// val_1 shows the credits left, and the cancel test reads 2 there before any booking, so
		// one credit was used.
		assertEquals("1", ((TextView) lessons.findViewById(R.id.val_1)).getText().toString());
	}

	@Test
	public void userWithoutOtherPhoneCountryBooksASlot()
	{
		Activity main = AppRun.logInFromStart("fanny");
		shownPopUp().dismiss(); // her coach's message can wait
		sendBooking(bookingForm(main));
		// other_phone carries the second number typed, even for a user without another phone
		// country.
		assertEquals("0155667788", AppRun.lastRequest("cours_tel_booking").get("other_phone"));
	}

	/** Tom's rating is a whole four stars: his profile fills four stars and leaves the fifth empty. */
	@Test
	public void wholeRatingFillsThatManyStars()
	{
		// At 10:00 Laura and Tom are free.
		Activity profile = teacherProfile(AppRun.logInFromStart("anna"), 9, 1);
		assertEquals("Tom", ((TextView) profile.findViewById(R.id.firstname)).getText().toString());
		// star4 comes from star1 and star5 from star0, so four of the five stars are filled.
		assertEquals(R.drawable.star1, shadowOf(((ImageView) profile.findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star0, shadowOf(((ImageView) profile.findViewById(R.id.star5)).getDrawable()).getCreatedFromResId());
	}

	/** A booking left from the offer of more slots closes the teacher's profile too, passing the booking's OK up. */
	@Test
	public void bookingDoneClosesTheTeachersProfile()
	{
		Activity profile = teacherProfile(AppRun.logInFromStart("anna"), 7, 0);
		profile.findViewById(R.id.btBook).performClick();
		// The screens before it asked for results too; the booking form's request is the last.
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		// Each check takes the next queued for-result intent, so earlier screens' requests are
		// passed over until the booking form's comes up.
		AppRun.waitUntil(() -> (asked[0] = shadowOf(profile).getNextStartedActivityForResult()) != null
				&& asked[0].intent.getComponent().getClassName().equals(CoursTelBookActivity.class.getName()));
		Activity form = AppRun.launch(asked[0].intent);
		Activity more = sendBooking(form);
		// After back on the more-slots screen, its result code is passed to the form by hand, and
		// the form's code and data are then passed to the profile.
		more.onBackPressed();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, shadowOf(more).getResultCode(), null);
		shadowOf(profile).receiveResult(asked[0].intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(profile.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
	}

	/** The screen's own back button, like the device's, tells the caller that the removed date criterion is dropped. */
	@Test
	public void backButtonAfterRemovingTheDateCriterionReportsIt()
	{
		Activity profile = teacherProfile(AppRun.logInFromStart("anna"), 7, 0);
		((ViewGroup) profile.findViewById(R.id.filters)).getChildAt(0).performClick();
		profile.findViewById(R.id.bt_back).performClick();
		assertTrue(profile.isFinishing());
		// The caller receives the screen's own CANCEL_CRIT code rather than the standard cancel
		// code.
		assertEquals(CoursTelTeacherProfile.CANCEL_CRIT, shadowOf(profile).getResultCode());
	}

	@Test
	public void moreSlotsThanCreditsLeftAreRefused()
	{
		Activity more = sendBooking(bookingForm(AppRun.logInFromStart("anna")));
		ViewGroup rows = more.findViewById(R.id.container);
		// At least two offered slots are needed to try picking two.
		assertTrue(rows.getChildCount() > 1);

		rows.getChildAt(0).findViewById(R.id.btCheck).performClick();
		rows.getChildAt(1).findViewById(R.id.btCheck).performClick();

		// With one credit left the second check is refused, and the message states the limit.
		assertEquals("You can select at most 1 slots.", text(shownPopUp(), R.id.message));
		more.findViewById(R.id.btValidate).performClick();
		AppRun.waitUntil(() -> AppRun.lastRequest("cours_tel_booking_list") != null);
		// list_idprof holds one comma-separated entry per slot sent, so a length of 1 shows the
		// refused second slot was not kept.
		assertEquals(1, AppRun.lastRequest("cours_tel_booking_list").get("list_idprof").split(",").length);
	}

	/** Opens the booked lessons and slides open the first one's buttons (cancel, change phone). */
	private static ViewGroup openFirstBookedLesson(Activity main)
	{
		AppRun.openSection(main, R.id.ctBooked);
		ViewGroup list = main.findViewById(R.id.ct);
		// Before any change anna has two booked lessons, the first one Laura's.
		AppRun.waitUntil(() -> list.getChildCount() == 2);
		assertTrue(texts(list.getChildAt(0)).contains("Laura"));
		list.getChildAt(0).findViewById(R.id.btEdit).performClick();
		// The buttons slide open; moving the clock on half a second lets that run before they are
		// clicked.
		AppRun.advance(Duration.ofMillis(500));
		return list;
	}

	@Test
	public void cancelBookedLessonRemovesItAndGivesTheCreditBack()
	{
		Activity main = AppRun.logInFromStart("anna");
		ViewGroup list = openFirstBookedLesson(main);
		// Credits go from 2 before the cancel to 3 after it, showing the credit was given back.
		assertEquals("2", ((TextView) main.findViewById(R.id.val_1)).getText().toString());

		list.getChildAt(0).findViewById(R.id.square_cancel).performClick();
		shownPopUp().findViewById(R.id.yes).performClick();

		AppRun.waitUntil(() -> list.getChildCount() == 1);
		// The lesson cancelled is 5002, the first one and Laura's, so Tom's is the one left.
		assertEquals("5002", AppRun.lastRequest("annuler_cours_tel").get("idcours"));
		assertTrue(texts(list).contains("Tom"));
		assertEquals("3", ((TextView) main.findViewById(R.id.val_1)).getText().toString());
	}

	@Test
	public void changedPhoneNumberIsShownForTheLesson()
	{
		Activity main = AppRun.logInFromStart("anna");
		ViewGroup list = openFirstBookedLesson(main);
		View lesson = list.getChildAt(0);
		lesson.findViewById(R.id.square_edit_phone).performClick();
		AppRun.advance(Duration.ofMillis(500));

		ViewGroup form = lesson.findViewById(R.id.form);
		((EditText) form.getChildAt(0).findViewById(R.id.valTel)).setText("0677889900");
		// The form's last child is the button that sends the new number.
		form.getChildAt(form.getChildCount() - 1).performClick();

		AppRun.waitUntil(() -> texts(list).contains("+33 0677889900"));
		assertEquals("0677889900", AppRun.lastRequest("cours_tel_phonenumber").get("phone"));
	}

	/** Clicks the card under the root that shows the text, once it shows. */
	private static void clickCard(View root, String text)
	{
		// Waits until a view shows the text, then clicks the first match through
		// VocabularyTest.click.
		AppRun.waitUntil(() -> !withText(root, text).isEmpty());
		click(withText(root, text).get(0));
	}

	/** The info dialogs the activity shows. */
	private static List<Fragment> infoDialogs(FragmentActivity activity)
	{
		List<Fragment> shown = new ArrayList<>();
		// Keeps only the info dialogs among the fragments the manager holds, so a count of 0 or 1
		// is easy to check.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof InfoActivitySheetDialog)
				shown.add(fragment);
		return shown;
	}

	/** Recreated (turned) while a sheet's info shows, the screen drops that info, which lost its sheets; opened again, it leads to a sheet's teachers. */
	@Test
	public void activitySheetInfoClosesWhenTheScreenIsRecreated()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctBook_lesson);
		main.findViewById(R.id.btTheme).performClick();
		clickCard(main.getWindow().getDecorView(), "On the phone");
		ActivityController<FragmentActivity> sheets = AppRun.start(AppRun.nextStarted(main));
		clickCard(sheets.get().getWindow().getDecorView(), "Taking a message");
		AppRun.waitUntil(() -> infoDialogs(sheets.get()).size() == 1);

		// recreate rebuilds the activity as a rotation would; the info dialog restored with it has
		// lost its sheets and must close.
		sheets.recreate();
		AppRun.waitUntil(() -> infoDialogs(sheets.get()).isEmpty());
		clickCard(sheets.get().getWindow().getDecorView(), "Taking a message");
		// The wait also covers the dialog's view, because its buttons are looked up in it.
		AppRun.waitUntil(() -> infoDialogs(sheets.get()).size() == 1 && infoDialogs(sheets.get()).get(0).getView() != null);
		View info = infoDialogs(sheets.get()).get(0).getView();
		// The right arrow moves to the next sheet, so the sheet booked is Arranging a meeting
		// rather than the one first shown.
		info.findViewById(R.id.btFlecheRight).performClick();
		info.findViewById(R.id.book).performClick();
		ActivitySheet sheet = (ActivitySheet) AppRun.nextStarted(sheets.get()).getSerializableExtra("activitySheet");
		assertEquals("Arranging a meeting", sheet.getTitle());
	}

	@Test
	public void bookedLessonOpensItsActivitySheetFromServer()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctBooked);
		AppRun.waitUntil(() -> main.findViewById(R.id.materials) != null && ((ViewGroup) main.findViewById(R.id.materials)).getChildCount() > 0);
		((ViewGroup) main.findViewById(R.id.materials)).getChildAt(0).performClick();

		Activity sheet = AppRun.launch(AppRun.nextStarted(main));
		assertEquals(LessonSupportActivity.class, sheet.getClass());
		// The sheet's path is passed as the thepathtofile parameter of the server's mobile_as
		// page.
		assertEquals(StandInServer.url() + "/webservice/cours_tel/activitysheets/mobile_as.cfm?thepathtofile=sheets/arranging-a-meeting.htm",
				shadowOf((WebView) sheet.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void reportOpensWithTheTeachersReport()
	{
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctReport);
		AppRun.waitUntil(() -> main.findViewById(R.id.materials) != null && ((ViewGroup) main.findViewById(R.id.materials)).getChildCount() > 1);
		// The lesson's activity sheet, then its report.
		((ViewGroup) main.findViewById(R.id.materials)).getChildAt(1).performClick();

		// Child 1 is the report, which follows the sheet at child 0.
		Activity report = AppRun.launch(AppRun.nextStarted(main));
		assertEquals(LessonReportActivity.class, report.getClass());
		ViewGroup sections = report.findViewById(R.id.ctReport);
		AppRun.waitUntil(() -> sections.getChildCount() > 0);
		String shown = texts(sections);
		// The shown text is the assertion's message, so a failure displays what the sections held.
		assertTrue(shown, shown.contains("Speaking") && shown.contains("hold the line, put someone through, call back"));
	}

	@Test
	public void documentIsDownloadedFromServerIntoPdfView()
	{
		AppRun.logInFromStart("anna");
		// As a coaching group's document opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileViewerActivity.class).putExtra("pdfUrl", "taking-a-message.pdf");
		// Only a file name is given, and the viewer requests it under
		// /pics/entreprises/activities/ on the server.
		Activity viewer = AppRun.launch(intent);

		AppRun.waitUntil(() -> viewer.findViewById(R.id.ctLoader).getVisibility() == View.GONE);
		boolean downloaded = false;
		for (Map<String, String> request : StandInServer.requests())
			downloaded |= "/pics/entreprises/activities/taking-a-message.pdf".equals(request.get("_path"));
		assertTrue(downloaded);
	}

	@Test
	public void webBookingOpensServerPagesWhenSwitchCoursTelIsOff()
	{
		Activity main = AppRun.logInFromStart("hugo");
		AppRun.openSection(main, R.id.ctBook_lesson);

		WebView page = ((BrowserWithCookies) main.findViewById(R.id.browserWithCookies)).getWebView();
		AppRun.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		// With the booking switch off for hugo, the section loads the server's web page with the
		// current session id appended.
		assertEquals(StandInServer.url() + "/mobile/cours/cours_etap1.cfm?sessionid=" + com.braririx.data.API.User.getInstance().getSession(),
				shadowOf(page).getLastLoadedUrl());
	}
}
