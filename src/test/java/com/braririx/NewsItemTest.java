package com.braririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.braririx.data.model.Glist;
import com.braririx.data.model.NewsItem;
import com.braririx.data.model.Quizz.Quizz;
import com.braririx.data.model.Quizz.QuizzQuestion;
import com.braririx.ui.NewsItemActivity;
import com.braririx.ui.Quizz.QuizzNewsActivity;
import com.braririx.ui.views.Browser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Reading a news item, opened from a row of the news feed, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsItemTest
{
	private static final File NEWS_FILES = new File("stubs/server/data/files/news");

	private final List<DataSource> played = new ArrayList<>();
	private ActivityController<NewsItemActivity> opened;

	@Before
	public void mediaOfSixSeconds()
	{
		// The device's media player: every source plays for 6 s and is prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(6000, 0);
		});
	}

	private static int row(ListView list, long newsfeedid)
	{
		for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++)
			if (((NewsItem) list.getAdapter().getItem(position)).getId() == newsfeedid)
				return position;
		return -1;
	}

	/** Logs in as anna and clicks the feed's row of the item (501 video, 502 audio, 503 without details). */
	private NewsItemActivity openFromFeed(long newsfeedid)
	{
		Activity main = AppRun.logInFromStart("anna");
		ListView list = main.findViewById(R.id.list_news_feed);
		AppRun.waitUntil(() -> row(list, newsfeedid) >= 0);
		int position = row(list, newsfeedid);
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		opened = AppRun.start(AppRun.nextStarted(main));
		return opened.get();
	}

	@After
	public void closeItem()
	{
		// Destroying the screen releases the player and stops its timers before the next test.
		if (opened != null)
			opened.pause().stop().destroy();
	}

	private static String shown(WebView view)
	{
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
		return data == null ? "" : data.data;
	}

	private static WebView web(Activity screen, int browser)
	{
		return ((Browser) screen.findViewById(browser)).getWebView();
	}

	@Test
	public void feedRowPlaysItemWithSubtitleOfPlaybackPositionAndItsPanels()
	{
		NewsItemActivity item = openFromFeed(501);
		WebView subtitles = web(item, R.id.subtitles_view);

		AppRun.waitUntil(() -> shown(subtitles).contains("Welcome to"));
		// Two seconds and a half of playback, then the back button's five seconds.
		AppRun.advance(Duration.ofMillis(2500));
		AppRun.waitUntil(() -> shown(subtitles).contains("We <a style='text-decoration:none;color:#E28800;' href='grammar:11'>have to</a> finish"));
		item.findViewById(R.id.button_previous).performClick();
		AppRun.waitUntil(() -> shown(subtitles).contains("Welcome to"));
		// The media is the details' file, played through the app's local proxy.
		int port = Support.getProxyServer(item).getLocalPort();
		assertEquals(DataSource.toDataSource("http://localhost:" + port + "/files/news/501.mp4"), played.get(played.size() - 1));

		// The subtitles' vocabulary link opens its panel on the details' page.
		shadowOf(subtitles).getWebViewClient().shouldOverrideUrlLoading(subtitles, "vocabulary:21");
		AppRun.waitUntil(() -> shown(web(item, R.id.vocabulary_web_view)).contains("the meeting held today"));
		assertEquals(View.VISIBLE, item.findViewById(R.id.vocabulary_web_view).getVisibility());
		// The flat check runs on the details' flat file.
		android.content.Intent check = shadowOf(item).getNextStartedService();
		assertEquals(CheckFlatService.class.getName(), check.getComponent().getClassName());
		assertEquals(StandInServer.url() + "/files/news/501.srt", check.getStringExtra(CheckFlatService.URL_FLAT));
	}

	@Test
	public void itemWithoutDetailsShowsServerRefusal()
	{
		openFromFeed(503);

		AlertDialog dialog = AppRun.shownAlert();
		assertEquals("No details for this news item.", shadowOf(dialog).getMessage().toString());
		assertTrue(played.isEmpty());
	}

	private static WebView tabBrowser(NewsItemActivity item, String tab)
	{
		return ((Browser) item.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.browser)).getWebView();
	}

	@Test
	public void guidanceAndPointsOfStudyTabsShowTheirPagesAndTimeOnMediaIsReported() throws InterruptedException
	{
		NewsItemActivity item = openFromFeed(501);
		AppRun.waitUntil(() -> AppRun.reached("newsdetail"));
		// A page view of at least a second is reported when the tab changes.
		Thread.sleep(1100);
		TabWidget tabs = item.findViewById(android.R.id.tabs);

		tabs.getChildTabViewAt(1).performClick();
		AppRun.waitUntil(() -> shown(tabBrowser(item, "guidance")).contains("watch the video once without subtitles"));
		AppRun.waitUntil(() -> AppRun.reached("settimespent"));
		String times = null;
		for (Map<String, String> request : StandInServer.requests())
			if ("settimespent".equals(request.get("method")))
				times = request.get("JSONdata");
		assertTrue(times, times.contains("PageName:<video>") && times.contains("PageId:<501>"));

		tabs.getChildTabViewAt(2).performClick();
		AppRun.waitUntil(() -> shown(tabBrowser(item, "pointsofstudy")).contains("Points of study: have to"));
	}

	@Test
	public void audioShowsWholeTranscriptAndProxyServesByteRangeOfMediaWhileCachingIt() throws IOException
	{
		NewsItemActivity item = openFromFeed(502);
		// The audio's transcript shows whole, as text with its links and no timing cues.
		WebView transcript = web(item, R.id.subtitles_view);
		AppRun.waitUntil(() -> shown(transcript).contains("It <a style='text-decoration:none;color:#E28800;' href='grammar:12'>will be</a> for two nights."));
		assertFalse(shown(transcript).contains("-->"));
		AppRun.waitUntil(() -> !played.isEmpty());
		int port = Support.getProxyServer(item).getLocalPort();
		// The media's address keeps its query.
		assertEquals(DataSource.toDataSource("http://localhost:" + port + "/files/news/502.mp3?item=502"), played.get(0));
		byte[] mp3 = Files.readAllBytes(new File(NEWS_FILES, "502.mp3").toPath());

		// What the device's player asks the proxy for.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/files/news/502.mp3?item=502").openConnection();
		connection.setRequestProperty("Range", "bytes=1000-1999");
		connection.setRequestProperty("Connection", "close");
		assertEquals(206, connection.getResponseCode());
		assertEquals("bytes 1000-1999/" + mp3.length, connection.getHeaderField("Content-Range"));
		byte[] part = new byte[1000];
		try (InputStream in = connection.getInputStream())
		{
			int read = 0, count = 0;
			while (read < part.length && (count = in.read(part, read, part.length - read)) > 0)
				read += count;
		}
		assertArrayEquals(Arrays.copyOfRange(mp3, 1000, 2000), part);
		assertTrue(StandInServer.requests().stream().anyMatch(r -> "/files/news/502.mp3".equals(r.get("_path")) && "502".equals(r.get("item"))));

		// The whole file ends in the app's cache.
		AppRun.waitUntil(() -> cachedCopy(item.getCacheDir(), mp3));
		// The proxy holds the cached file open no longer than a request, whether it wrote it or reads it.
		File cached = cachedFile(item.getCacheDir(), mp3);
		assertFalse(heldOpen(cached));
		// The client's next request is answered right: the ranged answer above stopped at its last byte.
		assertArrayEquals(mp3, fetch("http://localhost:" + port + "/files/news/502.mp3?item=502"));
		AppRun.waitUntil(() -> !heldOpen(cached));
	}

	@Test
	public void playerKeepsNoCachedMediaOpenOnceItHasIt() throws IOException
	{
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		NewsItemActivity item = openFromFeed(502);
		AppRun.waitUntil(() -> !played.isEmpty());
		byte[] mp3 = Files.readAllBytes(new File(NEWS_FILES, "502.mp3").toPath());
		assertArrayEquals(mp3, fetch("http://localhost:" + Support.getProxyServer(item).getLocalPort() + "/files/news/502.mp3?item=502"));
		AppRun.waitUntil(() -> cachedCopy(item.getCacheDir(), mp3));

		// A break in playback makes the player load the media again, now from the cache.
		players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		AppRun.waitUntil(() -> played.size() == 2);
		assertFalse(heldOpen(cachedFile(item.getCacheDir(), mp3)));
	}

	/** Whether the process has the file open. */
	private static boolean heldOpen(File file)
	{
		File[] descriptors = new File("/proc/self/fd").listFiles();
		for (File descriptor : descriptors == null ? new File[0] : descriptors)
		{
			try
			{
				if (Files.readSymbolicLink(descriptor.toPath()).equals(file.getCanonicalFile().toPath()))
					return true;
			}
			catch (IOException closed)
			{
				// Closed since it was listed.
			}
		}
		return false;
	}

	private static boolean cachedCopy(File dir, byte[] content)
	{
		return cachedFile(dir, content) != null;
	}

	/** The file under the directory that holds the content, or null. */
	private static File cachedFile(File dir, byte[] content)
	{
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			try
			{
				File found = file.isDirectory() ? cachedFile(file, content)
						: file.length() == content.length && Arrays.equals(Files.readAllBytes(file.toPath()), content) ? file : null;
				if (found != null)
					return found;
			}
			catch (IOException e)
			{
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/** What the proxy answers to a plain request for the address. */
	private static byte[] fetch(String address) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setRequestProperty("Connection", "close");
		try (InputStream in = connection.getInputStream())
		{
			return in.readAllBytes();
		}
	}

	@Test
	public void proxyAsksServerOnlyForWhatPartlyCachedMediaLacks() throws IOException
	{
		NewsItemActivity item = openFromFeed(502);
		AppRun.waitUntil(() -> !played.isEmpty());
		String media = "http://localhost:" + Support.getProxyServer(item).getLocalPort() + "/files/news/502.mp3?item=502";
		byte[] mp3 = Files.readAllBytes(new File(NEWS_FILES, "502.mp3").toPath());
		assertArrayEquals(mp3, fetch(media));
		AppRun.waitUntil(() -> cachedCopy(item.getCacheDir(), mp3));

		// A download cut off after 10000 bytes leaves them in the cache's partial file.
		File cached = cachedFile(item.getCacheDir(), mp3);
		Files.write(new File(cached.getPath() + ".temp").toPath(), Arrays.copyOf(mp3, 10000));
		assertTrue(cached.delete());

		assertArrayEquals(mp3, fetch(media));
		Map<String, String> asked = null;
		for (Map<String, String> request : StandInServer.requests())
			if ("/files/news/502.mp3".equals(request.get("_path")))
				asked = request;
		assertEquals("bytes=10000-", asked.get("_range"));
		AppRun.waitUntil(() -> cachedCopy(item.getCacheDir(), mp3));
	}

	/** The server's page for media it lacks reaches the player whole, so the player reads no more than it and keeps the connection. */
	@Test
	public void proxyPassesOnTheServersPageForMissingMedia() throws IOException
	{
		NewsItemActivity item = openFromFeed(502);
		AppRun.waitUntil(() -> !played.isEmpty());
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + Support.getProxyServer(item).getLocalPort() + "/files/news/gone.mp3").openConnection();
		connection.setReadTimeout(5000);
		assertEquals(404, connection.getResponseCode());
		try (InputStream in = connection.getErrorStream())
		{
			assertEquals("Not found: /files/news/gone.mp3", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Picks the answer of the shown question, validates it, then goes on. */
	private static void answer(QuizzNewsActivity quiz, int question, int answerId)
	{
		ViewGroup form = quiz.findViewById(99000 + question * 1000);
		quiz.findViewById(question * 100 + answerId * 10).performClick();
		View action = form.getChildAt(form.getChildCount() - 1);
		action.performClick();
		action.performClick();
	}

	@Test
	public void quizAnsweredShowsScoreComputedByServer()
	{
		NewsItemActivity item = openFromFeed(501);
		// The quiz item is in the menu once the details have come (and the player has its media).
		AppRun.waitUntil(() -> !played.isEmpty());
		shadowOf(item).clickMenuItem(R.id.menu_quiz);
		QuizzNewsActivity quiz = AppRun.launch(AppRun.nextStarted(item));

		AppRun.waitUntil(() -> quiz.findViewById(99000 + 1000) != null);
		answer(quiz, 1, 1);
		AppRun.waitUntil(() -> quiz.findViewById(99000 + 2000) != null);
		answer(quiz, 2, 1);
		AppRun.waitUntil(() -> quiz.findViewById(99000 + 3000) != null);
		answer(quiz, 3, 1);

		AppRun.waitUntil(() -> quiz.findViewById(34) != null);
		AppRun.advance(Duration.ofSeconds(2));
		assertEquals("2/3", ((TextView) quiz.findViewById(34)).getText().toString());
	}

	@Test
	public void listeningAnswerIsSentUnderItsOwnVariant()
	{
		QuizzQuestion listening = new QuizzQuestion("listening", 7, "comprehension", "", "", new Glist<>(), new Glist<>(), "", null, new Glist<>(), new Glist<>());
		Glist<QuizzQuestion> questions = new Glist<>();
		questions.getList().add(listening);
		String sent = new Quizz("news", 501, 0, "", questions, null).computeAnswers(listening);
		assertTrue(sent, sent.contains("\"variant\":\"listening\""));
	}
}
