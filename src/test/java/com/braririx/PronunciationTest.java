/*
 * Robolectric tests of the pronunciation section. Each test starts logged in as anna, with
 * microphone and storage permissions granted and the section open, and the activity is kept in
 * main. The tests find views by the exact text they show, click that view or the nearest ancestor
 * that takes clicks, and narrow lookups to the pager page of one expression. A recording is the
 * sample bytes of the server's model sound files, handed to the app's AudioRecord by a Feed set on
 * ShadowAudioRecord and removed after each test. The requests StandInServer recorded show what was
 * uploaded.
 */
package com.braririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Pronunciation: topics, a group, an expression card, recording through AudioRecord and the server's score. */
@RunWith(RobolectricTestRunner.class)
public class PronunciationTest
{
	/**
	 * The screen the login ends on, set before each test and searched by every helper.
	 */
	private Activity main;

	/** The microphone: hands out the fed samples, then nothing. */
	private static final class Feed implements ShadowAudioRecord.AudioRecordSource
	{
		/**
		 * Sample bytes handed out in order; at is the index of the next one to give.
		 */
		private final byte[] bytes;
		/**
		 * volatile because the test polls used() through AppRun.waitUntil while reads may come
		 * from the recorder's own thread.
		 */
		private volatile int at;

		Feed(byte[] bytes)
		{
			this.bytes = bytes;
		}

		@Override
		public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking)
		{
			// Gives at most what is left. With 800 bytes and size 4096, the first call copies 800
			// and moves at to 800; every later call copies nothing and returns 0.
			int n = Math.min(size, bytes.length - at);
			System.arraycopy(bytes, at, audioData, offset, n);
			at += n;
			return n;
		}

		boolean used()
		{
			// True once every byte has been read, the point where record stops recording.
			return at == bytes.length;
		}
	}

	@Before
	public void openPronunciation()
	{
		main = AppRun.logInFromStart("anna");
		// Granted before the section opens, so both permissions are in place for anything the
		// section checks on opening.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppRun.openSection(main, R.id.ctPrononciation);
	}

	@After
	public void unplugMicrophone()
	{
		// Removes this test's Feed so a later test's recorder does not read from it.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Depth-first search in child order for the first TextView whose whole text equals the given
	 * one; null when none does.
	 */
	private static View withText(View view, String text)
	{
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private View shown(String text)
	{
		View[] found = new View[1];
		// A lambda can only capture effectively final locals, so the one-slot array carries the
		// match out while waitUntil polls until the text is on screen.
		AppRun.waitUntil(() -> (found[0] = withText(main.getWindow().getDecorView(), text)) != null);
		return found[0];
	}

	/** Clicks the view that shows the text, or the tile around it that takes the click. */
	private void tap(String text)
	{
		View view = shown(text);
		// Climbs from the text to the nearest ancestor with a click listener, such as a tile
		// holding a label; the view or one of its ancestors must take clicks.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	/** The pager page (expression card) that shows the text. */
	private View card(String text)
	{
		View view = shown(text);
		// Stops at the direct child of the ViewPager, so findViewById on the result searches only
		// this expression's card and not other pages that hold the same ids.
		while (!(view.getParent() instanceof ViewPager))
			view = (View) view.getParent();
		return view;
	}

	private static byte[] modelSamples(int sentenceId) throws IOException
	{
		byte[] wav = Files.readAllBytes(new File("stubs/server/data/files/pronunciation/" + sentenceId + ".wav").toPath());
		// Drops the first 44 bytes, the header of a canonical WAV file, leaving only sample bytes
		// to feed to the recorder.
		return Arrays.copyOfRange(wav, 44, wav.length);
	}

	private static int uploads()
	{
		int n = 0;
		// Counts every request StandInServer recorded whose "method" parameter is uploadSound.
		for (Map<String, String> request : StandInServer.requests())
			if ("uploadSound".equals(request.get("method")))
				n++;
		return n;
	}

	private static void record(View card, byte[] samples)
	{
		Feed feed = new Feed(samples);
		// The source is set before the first click so the recording reads from this feed from its
		// first sample.
		ShadowAudioRecord.setSource(feed);
		card.findViewById(R.id.btRecord).performClick();
		// The stopping click waits until the feed is drained; stopping sooner would cut the sound
		// short.
		AppRun.waitUntil(feed::used);
		card.findViewById(R.id.btRecord).performClick();
	}

	@Test
	public void recordingIsUploadedAndShowsServerScore() throws IOException
	{
		// Topics of the taught language, then a topic's groups, then an expression's card.
		AppRun.waitUntil(() -> ((TextView) main.findViewById(R.id.description)).getText().toString().startsWith("Choose a topic"));
		tap("Greetings");
		tap("Good morning");
		View card = card("Good morning");
		assertEquals("Bonjour", ((TextView) card.findViewById(R.id.translate)).getText().toString());

		// Only the first word of the model: short, so not validated, and "morning" is to work on.
		byte[] model = modelSamples(101);
		// 16000 bytes is half a second at the 32 bytes per millisecond that
		// modelSoundPlaysFromServer uses.
		record(card, Arrays.copyOf(model, 16000));
		TextView percent = card.findViewById(R.id.percent);
		AppRun.waitUntil(() -> card.findViewById(R.id.ctAnswer).getVisibility() == View.VISIBLE);
		// The percentage text without its sign: "37%" gives 37.
		int score = Integer.parseInt(percent.getText().toString().replace("%", ""));
		assertTrue(score > 0 && score < 70);
		assertEquals("Try again", ((TextView) card.findViewById(R.id.sentence)).getText().toString());
		Spanned correction = (Spanned) ((TextView) card.findViewById(R.id.correction)).getText();
		// Characters 5 to 12 of "Good morning" are "morning", since "Good " takes indexes 0 to 4.
		ForegroundColorSpan[] spans = correction.getSpans(5, 12, ForegroundColorSpan.class);
		assertEquals(Utils.c(main, R.color.PINK), spans[spans.length - 1].getForegroundColor());
		assertEquals(1, uploads());
		// The upload names the expression by its sentence id, 101, the same number as the model
		// file.
		assertEquals("101", AppRun.lastRequest("uploadSound").get("sentence_id"));

		// The whole model sound: as long and as loud as the expression.
		record(card, model);
		AppRun.waitUntil(() -> percent.getText().toString().equals("100%"));
		assertEquals("Congratulations!", ((TextView) card.findViewById(R.id.sentence)).getText().toString());

		// Back on the group, the expression the server validated for the user is green.
		main.onBackPressed();
		// Polls until the tile is found and its GradientDrawable has turned green; the tile is
		// looked up afresh at each poll.
		AppRun.waitUntil(() -> {
			View button = withText(main.getWindow().getDecorView(), "Good morning");
			return button != null && ((GradientDrawable) button.getBackground()).getColor().getDefaultColor()
					== Utils.c(main, R.color.GREEN);
		});
		// An expression that was not validated keeps the dark blue background.
		assertEquals(Utils.c(main, R.color.DARK_BLUE), ((GradientDrawable) shown("Nice to meet you").getBackground())
				.getColor().getDefaultColor());
	}

	@Test
	public void modelSoundPlaysFromServer() throws IOException
	{
		tap("The th sound");
		View card = card("Thank you");
		String sound = StandInServer.url() + "/files/pronunciation/201.wav";
		// Counts 32 sample bytes per millisecond: 64000 bytes would give 2000 ms.
		int millis = modelSamples(201).length / 32;
		// Registers that duration for the URL the app plays from, so the shadow player can prepare
		// it and completes after millis of clock time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(millis, 0));

		ImageButton play = card.findViewById(R.id.roundExpression);
		play.performClick();
		// Ten milliseconds lets playback start, when the button shows the pause drawable; once the
		// whole duration has passed, the play drawable is back.
		AppRun.advance(Duration.ofMillis(10));
		assertEquals(R.drawable.prononciation_pause_sound, shadowOf(play.getDrawable()).getCreatedFromResId());
		AppRun.advance(Duration.ofMillis(millis));
		assertEquals(R.drawable.prononciation_play, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void silentRecordingUnderOneKilobyteIsNotUploaded()
	{
		tap("The th sound");
		View card = card("Thank you");

		// 800 zero bytes: a silent recording under a kilobyte.
		record(card, new byte[800]);

		AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Please allow access to the microphone.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertEquals(0, uploads());
	}
}
