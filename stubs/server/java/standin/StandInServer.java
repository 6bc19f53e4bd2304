/*
 * Stand-in for the app's backend server, which can't be had here: the HTTP server (okhttp3
 * MockWebServer on 127.0.0.1) with its lifecycle, request parsing, request log and file route.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A small working replacement of the app's backend on 127.0.0.1 (okhttp3's MockWebServer with a
 * Dispatcher) that answers the app's web-service calls from the data files under
 * stubs/server/data (see StandInMethods for the methods it knows).
 *
 * Paths: /webservice/api.cfc, /apiws/*.cfc and the upload pages *.cfm take the `method` from the
 * GET query, an x-www-form-urlencoded body or a multipart body (a page sent none answers as the
 * method of its path; a page that answers plain text gives a string). The chat's WebSocket path
 * (config.json's ws.path) upgrades to the coach's socket (StandInChat); the lesson pages (web
 * booking, activity sheets, documents) come from StandInLessons.page, the video chat's big page
 * from StandInVideoCall. A GET of /files/... is the file of that path under stubs/server/data
 * (thumbnails, icons, media and subtitles; Range requests are answered 206) or a file the app
 * uploaded; anything else is 404, with a line that says so. The data
 * folder can be moved with the system property standin.data.
 *
 * One server per class loader (under Robolectric: per sandbox). Start it, then point the app at
 * url() (the login answer's ws_domaine repeats it, and the app keeps that as its web-service host).
 */
public final class StandInServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final List<Map<String, String>> REQUESTS = new ArrayList<>();

	private static MockWebServer server;
	private static StandInData data;
	private static StandInMethods methods;
	/** The file parts of the request being answered: part name -> content. */
	private static Map<String, byte[]> requestFiles = new LinkedHashMap<>();

	private StandInServer() {
	}

	/** Starts the server on a free port of 127.0.0.1 and loads the data; later calls do nothing. */
	public static synchronized void start() {
		if (server != null)
			return;
		MockWebServer mock = new MockWebServer();
		mock.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return StandInServer.dispatch(request);
			}
		});
		try {
			mock.start(InetAddress.getByName("127.0.0.1"), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server = mock;
		reset();
	}

	/** "http://127.0.0.1:<port>", starting the server first if needed. */
	public static synchronized String url() {
		start();
		return "http://127.0.0.1:" + server.getPort();
	}

	/**
	 * Reloads the data files, so everything the app changed (new users, sessions, tokens) is gone,
	 * and clears the request log.
	 */
	public static synchronized void reset() {
		start();
		data = new StandInData(new File(System.getProperty("standin.data", "stubs/server/data")));
		methods = new StandInMethods(data, url(), appVersion());
		clearRequests();
	}

	/**
	 * What reached the server, oldest first: one map per request with its parameters ("method"
	 * among them; a multipart file part gives its file name), plus "_http" (GET or POST), "_path" and,
	 * for a Range request, "_range" (its Range header).
	 */
	public static List<Map<String, String>> requests() {
		synchronized (REQUESTS) {
			return new ArrayList<>(REQUESTS);
		}
	}

	public static void clearRequests() {
		synchronized (REQUESTS) {
			REQUESTS.clear();
		}
	}

	/** Cuts the chat's live connections, as a lost network would. */
	public static void dropChatConnections() {
		methods.chat.dropConnections();
	}

	/** Runs the server on its own until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		System.out.println("Stand-in server at " + url());
		Thread.currentThread().join();
	}

	/** The version the app reports (its versionName), so the login answer asks for no update. */
	private static String appVersion() {
		try {
			return (String) Class.forName("com.braririx.BuildConfig").getField("VERSION_NAME").get(null);
		} catch (ReflectiveOperationException e) {
			return "";
		}
	}

	private static MockResponse dispatch(RecordedRequest request) {
		String target = request.getPath();
		int question = target.indexOf('?');
		String path = question < 0 ? target : target.substring(0, question);

		// OkHttp (SevenAPI) leaves '+' as it is in a query; URLEncoder (DataProvider) writes a space as '+'.
		String agent = request.getHeader("User-Agent");
		boolean plusIsSpace = agent == null || !agent.startsWith("okhttp");
		Map<String, String> params = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		if (question >= 0)
			readUrlEncoded(target.substring(question + 1), plusIsSpace, params);
		byte[] body = request.getBody().readByteArray();
		String type = request.getHeader("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			readUrlEncoded(new String(body, StandardCharsets.UTF_8), true, params);
		else if (type != null && type.startsWith("multipart/form-data"))
			// Apache's multipart entity follows the boundary with "; charset=...".
			readMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0], params, files);

		Map<String, String> logged = new LinkedHashMap<>(params);
		logged.put("_http", request.getMethod());
		logged.put("_path", path);
		if (request.getHeader("Range") != null)
			logged.put("_range", request.getHeader("Range"));
		synchronized (REQUESTS) {
			REQUESTS.add(logged);
		}

		if (path.equals(StandInData.str(data.config.getAsJsonObject("ws"), "path")) && "websocket".equalsIgnoreCase(request.getHeader("Upgrade")))
			return new MockResponse().withWebSocketUpgrade(methods.chat.socket());
		synchronized (StandInServer.class) {
			MockResponse page = methods.page(path, params);
			if (page != null)
				return page;
		}
		if (path.equals("/webservice/api.cfc") || path.startsWith("/apiws/") && path.endsWith(".cfc") || path.endsWith(".cfm")) {
			// A page that the app sends no method to answers under its own path.
			params.putIfAbsent("method", path);
			// The answer can hold the data itself, so it is written out before another request changes it.
			synchronized (StandInServer.class) {
				requestFiles = files;
				JsonElement answer = methods.answer(params);
				if (answer.isJsonPrimitive())
					return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(answer.getAsString());
				return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(answer));
			}
		}
		if (path.equals(StandInVideoCall.BIG_FILE_PATH))
			return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(new Buffer().write(StandInVideoCall.bigFilePage()));
		return file(path, request.getHeader("Range"));
	}

	/** The content of a file part of the request being answered (for the methods), or null. */
	static byte[] upload(String part) {
		return requestFiles.get(part);
	}

	/** A file of the data folder; a "Range: bytes=from-[to]" request gets that part (206). */
	private static MockResponse file(String path, String range) {
		byte[] uploaded = data.uploads.get(path);
		if (uploaded != null)
			return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(uploaded));
		File file = new File(data.dir, path);
		if (!path.startsWith("/files/") || path.contains("..") || !file.isFile())
			return new MockResponse().setResponseCode(404).setHeader("Content-Type", "text/plain; charset=utf-8").setBody("Not found: " + path);
		try {
			String name = file.getName();
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
					: name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/wav" : name.endsWith(".mp4") ? "video/mp4"
					: name.endsWith(".htm") || name.endsWith(".html") ? "text/html; charset=utf-8"
					: name.endsWith(".srt") ? "text/plain; charset=utf-8"
					: name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
			byte[] bytes = Files.readAllBytes(file.toPath());
			// Subtitles link to pages of this server: {server} is its address.
			if (name.endsWith(".srt"))
				bytes = new String(bytes, StandardCharsets.UTF_8).replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
			MockResponse response = new MockResponse().setHeader("Content-Type", type).setHeader("Accept-Ranges", "bytes")
					.setHeader("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
							java.time.Instant.ofEpochMilli(file.lastModified()).atZone(java.time.ZoneOffset.UTC)));
			if (range == null || !range.matches("bytes=\\d+-\\d*"))
				return response.setBody(new Buffer().write(bytes));
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			int from = Integer.parseInt(bounds[0]);
			int to = bounds[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(bounds[1]), bytes.length - 1);
			if (from > to)
				return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + bytes.length);
			return response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length)
					.setBody(new Buffer().write(bytes, from, to - from + 1));
		} catch (IOException e) {
			return new MockResponse().setResponseCode(500);
		}
	}

	private static void readUrlEncoded(String text, boolean plusIsSpace, Map<String, String> params) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			params.put(decode(name, plusIsSpace), decode(value, plusIsSpace));
		}
	}

	private static String decode(String text, boolean plusIsSpace) {
		try {
			return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}

	/**
	 * Text parts become parameters; a file part gives its file name under the part's name, and its
	 * content under that name in files.
	 */
	private static void readMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		// ISO-8859-1 keeps one char per byte, so text parts can be turned back into UTF-8 bytes.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary.replace("\"", ""))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0)
				continue;
			String headers = part.substring(0, headersEnd);
			String name = headerValue(headers, "name");
			if (name == null)
				continue;
			String filename = headerValue(headers, "filename");
			String content = part.substring(headersEnd + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			params.put(name, filename != null ? filename
					: new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			if (filename != null)
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static String headerValue(String headers, String key) {
		// Content-Disposition: form-data; name="x"; filename="y"
		String marker = " " + key + "=\"";
		int start = headers.indexOf(marker);
		if (start < 0)
			return null;
		start += marker.length();
		return headers.substring(start, headers.indexOf('"', start));
	}
}
