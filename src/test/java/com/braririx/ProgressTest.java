/*
 * Drives the app under Robolectric through its badges, progress and profile screens, logging in as
 * anna at the start of each test and checking both what the screens show and which requests
 * reached the server. Views are found by id and read through texts, which lists visible TextView
 * texts in layout order. Waits go through AppRun.waitUntil, often advancing the app's clock in
 * small steps inside the condition so that animations and delayed callbacks can run. The badge and
 * progress tests first call reportNewsPageView, because the badge text and chart values they
 * expect depend on that report. The profile tests start from openProfile and check the payloads
 * recorded for saveMyprofile, setToken, getFuseaux and avatar.
 */
package com.braririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braririx.data.API.User;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;


/** Badges, progress charts and profile, from the main menu's drawer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest
{
	/** The texts shown under a view, in order. */
	private static List<String> texts(View view)
	{
		// Walks depth-first with each parent before its children, so the order matches the layout
		// and tests can take fixed indexes such as the first three texts of a pager page.
		List<String> texts = new ArrayList<>();
		// Visibility is checked only on the TextView itself: children of a hidden group are still
		// visited, but a hidden label adds nothing and does not shift the indexes.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** Leaves the first screen after a second, so that the app reports the page view, and waits for the report. */
	private static void reportNewsPageView(Activity main, int nextRow) throws InterruptedException
	{
		// Thread.sleep waits in real time rather than moving the app clock. The extra 100 ms keeps
		// the visit from being measured just under one second.
		Thread.sleep(1100);
		// Each caller passes the section it does not inspect, so the section it checks is opened
		// only after the report.
		AppRun.openSection(main, nextRow);
		// Waiting for settimespent means the server already holds the time before badges or
		// progress are requested.
		AppRun.waitUntil(() -> AppRun.reached("settimespent"));
	}

	/**
	 * After one reported page, the badge grid holds four badges, and the first one opens a dialog
	 * with a pager and one dot per badge.
	 */
	@Test
	public void badgesEarnedFromReportedPagesOpenInPagerDialog() throws InterruptedException
	{
		Activity main = AppRun.logInFromStart("anna");
		reportNewsPageView(main, R.id.ctEvolution);

		AppRun.openSection(main, R.id.ctBadges);
		RecyclerView grid = main.findViewById(R.id.rv_badges);
		// The grid fills asynchronously. Four children is the count the text assertion on the next
		// line relies on.
		AppRun.waitUntil(() -> grid.getChildCount() == 4);
		assertEquals(List.of("Explorer", "Hard worker", "Open book", "Known face"), texts(grid));

		grid.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewPager pager = dialog.findViewById(R.id.pager_badges);
		AppRun.waitUntil(() -> !texts(pager).isEmpty());
		// The page of the clicked badge: its titles and the sections that the app reported (news, maybe progress).
		List<String> page = texts(pager).subList(0, 3);
		assertEquals(List.of("Explorer", "Explorateur"), page.subList(0, 2));
		// The pattern accepts 1 or 2 used sections with the next level at 3. Passing the actual
		// text as the message shows it when the match fails.
		assertTrue(page.get(2), page.get(2).matches("[12] rubriques utilisées ; niveau suivant à 3\\."));
		// One slider dot per badge, matching the four grid cells.
		assertEquals(4, ((ViewGroup) dialog.findViewById(R.id.SliderDots)).getChildCount());
	}

	@Test
	public void progressShowsLevelsAndPlotsTimeSummedFromReports() throws InterruptedException
	{
		Activity main = AppRun.logInFromStart("anna");
		reportNewsPageView(main, R.id.ctBadges);

		AppRun.openSection(main, R.id.ctEvolution);
		// The time data must have been requested before the clock is advanced through the
		// animation.
		AppRun.waitUntil(() -> AppRun.reached("getprogresstimespent"));
		// The level circles and bars animate to the user's levels.
		AppRun.advance(Duration.ofSeconds(4));
		// Each level block is found by its numeric view id. Its visible texts are a title followed
		// by two level values.
		assertEquals(List.of("General level", "3.0", "2.0"), texts(main.findViewById(100)));
		assertEquals(List.of("Vocabulaire", "3.5", "2.0"), texts(main.findViewById(1)));

		// btTime switches to the time chart. One second of app clock lets the chart be built
		// before its data is read.
		main.findViewById(R.id.btTime).performClick();
		AppRun.advance(Duration.ofSeconds(1));
		LineChart chart = main.findViewById(R.id.chart);
		ILineDataSet months = chart.getData().getDataSetByIndex(0);
		assertEquals(12, months.getEntryCount());
		float thisMonth = months.getEntryForIndex(11).getY();
		// At least the news page view of a second or more, reported this month, none before.
		assertTrue(thisMonth >= 1 / 60f);
		// Entry 11 is the current month and entry 10 the month before it. That earlier month must
		// be zero.
		assertEquals(0f, months.getEntryForIndex(10).getY(), 0f);
		// replaceAll removes everything up to and including the last space of the label, leaving
		// its last word to compare with the current year.
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()),
				((TextView) main.findViewById(R.id.graph_abscisse)).getText().toString().replaceAll(".* ", ""));

		// With weeks selected, the last week must hold the same total as the month, since the only
		// report was made today, and the week before must be zero.
		main.findViewById(R.id.week).performClick();
		AppRun.advance(Duration.ofSeconds(1));
		ILineDataSet weeks = chart.getData().getDataSetByIndex(0);
		assertEquals(thisMonth, weeks.getEntryForIndex(weeks.getEntryCount() - 1).getY(), 0f);
		assertEquals(0f, weeks.getEntryForIndex(weeks.getEntryCount() - 2).getY(), 0f);
		// With Monday as the first day of the week, setting DAY_OF_WEEK to Monday moves back
		// within the current week. For example, on a Sunday it goes six days back.
		Calendar monday = Calendar.getInstance();
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// The %tb %td %tY pattern and the locale from Utils.forceLocale() must reproduce how the
		// label writes its start date, followed by " - ".
		String from = String.format(Utils.forceLocale(), "%1$tb %1$td %1$tY", monday);
		assertTrue(((TextView) main.findViewById(R.id.graph_abscisse)).getText().toString().startsWith(from + " - "));
	}

	/** Taps the row of the shown option dialog that holds the text, then closes the dialog. */
	private static void pickOption(String text)
	{
		// The latest dialog is taken to be the option list that the caller's click just opened.
		Dialog options = ShadowDialog.getLatestDialog();
		ViewGroup rows = options.findViewById(R.id.ctList);
		// Every row whose texts contain the label is tapped, along with every view in it that has
		// a click listener. If no row matches, nothing is tapped, but the dialog is still closed.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (texts(rows.getChildAt(i)).contains(text))
				for (View line : AppRun.views(rows.getChildAt(i), View.class))
					if (line.hasOnClickListeners())
						line.performClick();
		options.findViewById(R.id.bt_finish).performClick();
	}

	/** Opens the profile and waits until its fields show the server's profile. */
	private static Activity openProfile()
	{
		// Each call logs in again from the start, so every profile test begins from the server's
		// saved profile.
		Activity main = AppRun.logInFromStart("anna");
		AppRun.openSection(main, R.id.ctProfil);
		// Each poll moves the app clock 100 ms. A non-empty first name marks the server's profile
		// as loaded.
		AppRun.waitUntil(() -> {
			AppRun.advance(Duration.ofMillis(100));
			return ((TextView) main.findViewById(R.id.valPrenom)).getText().length() > 0;
		});
		return main;
	}

	@Test
	public void profileSavedWithInterestsIsKeptByTheServer() throws Exception
	{
		Activity main = openProfile();
		assertEquals("Anna", ((TextView) main.findViewById(R.id.valPrenom)).getText().toString());
		assertEquals("(UTC+01:00) Paris", ((TextView) main.findViewById(R.id.valFuseau)).getText().toString());
		((TextView) main.findViewById(R.id.valPrenom)).setText("Annie");

		// preference opens the panel that lists the interests.
		main.findViewById(R.id.preference).performClick();
		ViewGroup interests = main.findViewById(R.id.stackInterests);
		AppRun.waitUntil(() -> texts(interests).equals(List.of("Travel", "Cinema")));
		main.findViewById(R.id.lInterests).performClick();
		// The interest chooser is a separate activity. It is launched by hand from the intent the
		// click queued; peek leaves that intent in the queue.
		Activity selection = AppRun.launch(shadowOf(main).peekNextStartedActivity());
		AppRun.waitUntil(() -> texts(selection.findViewById(R.id.container)).contains("Science"));
		for (View view : AppRun.views(selection.findViewById(R.id.container), Button.class))
			if (((Button) view).getText().toString().equals("Science"))
				view.performClick();
		selection.findViewById(R.id.login_button_validate).performClick();
		// getNextStartedActivity now takes that same intent off the queue, so the chooser's result
		// reaches main as an answer to it.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(selection).getResultIntent());
		AppRun.waitUntil(() -> texts(interests).equals(List.of("Travel", "Cinema", "Science")));

		main.findViewById(R.id.preference_edit).performClick();
		// The latest dialog is the wait dialog shown during the save. Once it closes, the
		// saveMyprofile request has been recorded.
		Dialog wait = ShadowDialog.getLatestDialog();
		AppRun.waitUntil(() -> !wait.isShowing());
		JSONObject sent = new JSONObject(AppRun.lastRequest("saveMyprofile").get("userinfo"));
		assertEquals("Annie", sent.getString("firstname"));
		// Interests are sent as a comma list of ids: Travel, Cinema and Science give "1,3,4".
		assertEquals("1,3,4", sent.getString("interests"));

		// The profile screen opened again shows the profile as the server saved it.
		AppRun.openSection(main, R.id.ctProfil);
		AppRun.waitUntil(() -> {
			AppRun.advance(Duration.ofMillis(100));
			return "Annie".equals(((TextView) main.findViewById(R.id.valPrenom)).getText().toString());
		});
		main.findViewById(R.id.preference).performClick();
		ViewGroup saved = main.findViewById(R.id.stackInterests);
		AppRun.waitUntil(() -> texts(saved).equals(List.of("Travel", "Cinema", "Science")));
	}

	@Test
	public void descriptionWithQuotesIsKeptByTheServer() throws Exception
	{
		Activity main = openProfile();
		((TextView) main.findViewById(R.id.valDescription)).setText("Assistant at \"Lyon Export\"");
		main.findViewById(R.id.identite_edit).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		AppRun.waitUntil(() -> !wait.isShowing());
		// The quotes must come out unchanged once the userinfo JSON is parsed.
		assertEquals("Assistant at \"Lyon Export\"",
				new JSONObject(AppRun.lastRequest("saveMyprofile").get("userinfo")).getString("mydescription"));

		// Reopening the profile shows the description as the server returns it.
		AppRun.openSection(main, R.id.ctProfil);
		AppRun.waitUntil(() -> {
			AppRun.advance(Duration.ofMillis(100));
			return "Assistant at \"Lyon Export\"".equals(((TextView) main.findViewById(R.id.valDescription)).getText().toString());
		});
	}

	@Test
	public void changingTheMotherTongueReloadsTheMenuTexts() throws Exception
	{
		Activity main = openProfile();
		// The drawer's profile entry is translated with the mother tongue: French before the
		// change, English after it.
		TextView menuProfile = main.findViewById(R.id.title_l4_sub_profil);
		assertEquals("Mon profil", menuProfile.getText().toString());

		main.findViewById(R.id.preference).performClick();
		main.findViewById(R.id.lLI).performClick();
		pickOption("English");
		assertEquals("English", ((TextView) main.findViewById(R.id.valLI)).getText().toString());
		main.findViewById(R.id.preference_edit).performClick();

		AppRun.waitUntil(() -> "My profile".equals(menuProfile.getText().toString()));
		// Both the saved profile and the translation request that follows carry the code ENG.
		assertEquals("ENG", new JSONObject(AppRun.lastRequest("saveMyprofile").get("userinfo")).getString("mothertongue"));
		assertEquals("ENG", AppRun.lastRequest("gettranslation").get("mothertongue"));
	}

	@Test
	public void countryWithoutTimeZonesLeavesTheTimeZoneEmpty()
	{
		Activity main = openProfile();
		main.findViewById(R.id.valIndicatif).performClick();
		pickOption("Monaco (+377)");

		// The server has no time zone for the country: the field is left empty.
		TextView fuseau = main.findViewById(R.id.valFuseau);
		// The field may already be empty before the request, so reaching getFuseaux is required as
		// well. This ensures the emptiness comes from the server's answer.
		AppRun.waitUntil(() -> AppRun.reached("getFuseaux") && fuseau.getText().length() == 0);
		// The country is sent as its three-letter code.
		assertEquals("MCO", AppRun.lastRequest("getFuseaux").get("country"));
		assertEquals("Monaco (+377)", ((TextView) main.findViewById(R.id.valIndicatif)).getText().toString());
	}

	@Test
	public void notificationSwitchSendsTheDevicesPushToken()
	{
		Activity main = openProfile();
		// The expected enabled flag is the opposite of the starting state, so the test holds
		// whichever way the profile starts.
		boolean wasOn = ((CheckBox) main.findViewById(R.id.cbNotification)).isChecked();
		main.findViewById(R.id.preference).performClick();
		main.findViewById(R.id.lNotification).performClick();
		main.findViewById(R.id.preference_edit).performClick();

		AppRun.waitUntil(() -> AppRun.reached("setToken"));
		assertEquals(wasOn ? "0" : "1", AppRun.lastRequest("setToken").get("enabled"));
		// The token sent must be the device's Firebase token.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), AppRun.lastRequest("setToken").get("token"));
	}

	@Test
	public void pickedAvatarIsUploaded() throws Exception
	{
		Activity main = openProfile();
		main.findViewById(R.id.btAvatar).performClick();
		Intent picker = shadowOf(main).getNextStartedActivity();
		// A 60×40 PNG written to the cache directory serves as the picked picture.
		File picture = new File(main.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picker's result is delivered with the file's Uri, the form in which the app reads a
		// picked image.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Dialog wait = ShadowDialog.getLatestDialog();
		// Both conditions are needed: the avatar request must be recorded, and the wait dialog
		// must be closed before the upload is over.
		AppRun.waitUntil(() -> AppRun.lastRequest("avatar") != null && !wait.isShowing());
		assertEquals("1001_tmp.jpg", AppRun.lastRequest("avatar").get("attachment"));
		assertEquals("/webservice/avatar/uploadAttachment.cfm", AppRun.lastRequest("avatar").get("_path"));

		// The next login gives the avatar's address, which serves the uploaded image.
		AppRun.logInFromStart("anna");
		// The app stores its resized copy as resize.png in DCIM. The server must serve exactly
		// that copy's bytes, not those of the original PNG.
		File sent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "resize.png");
		try (InputStream served = new URL(User.getInstance().getAvatar()).openStream())
		{
			assertArrayEquals(Files.readAllBytes(sent.toPath()), served.readAllBytes());
		}
	}

	/** A picked file that is no image leaves the avatar as it is: nothing is uploaded. */
	@Test
	public void pickedFileThatIsNoImageIsNotUploaded() throws Exception
	{
		Activity main = openProfile();
		main.findViewById(R.id.btAvatar).performClick();
		// With invalid image data disallowed, Robolectric's BitmapFactory fails to decode the text
		// file, so the app sees that the picked file is not an image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Intent picker = shadowOf(main).getNextStartedActivity();
		File notes = new File(main.getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "No picture here.".getBytes());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		assertFalse(AppRun.reached("avatar"));
	}

	@Test
	public void passwordChangeWithWrongCurrentPasswordIsRefused() throws Exception
	{
		Activity main = openProfile();
		TextView current = main.findViewById(R.id.valPassword);
		// The current-password field is focused before its text is set.
		current.requestFocus();
		current.setText("not-my-password1");
		((TextView) main.findViewById(R.id.valOldPassword)).setText("newpass2024");
		((TextView) main.findViewById(R.id.valConfPassword)).setText("newpass2024");
		main.findViewById(R.id.identite_edit).performClick();

		// The server refuses the change, and the app shows the server's message in an alert.
		assertEquals("Le mot de passe actuel n'est pas le bon.", shadowOf(AppRun.shownAlert()).getMessage().toString());
		JSONObject sent = new JSONObject(AppRun.lastRequest("saveMyprofile").get("userinfo"));
		// valPassword's text is sent as old_password, and valOldPassword's text as password.
		assertEquals("not-my-password1", sent.getString("old_password"));
		assertEquals("newpass2024", sent.getString("password"));
	}
}
