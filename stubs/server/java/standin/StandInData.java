/*
 * Stand-in for the app's backend server, which can't be had here: the server's data, loaded from
 * stubs/server/data, plus what the app changes during a run (kept in memory only).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Loads the JSON files of stubs/server/data (users, activation codes, interface translations,
 * answer texts, settings, and the data of each area: news, lessons, vocabulary, forum, chat, ...)
 * and keeps what the app changes during the run (new users, sessions, push tokens, uploads and the
 * areas' own state) in memory only.
 */
final class StandInData {
	final File dir;
	final JsonObject config;
	final JsonArray users;
	final JsonArray codes;
	final JsonObject translations;
	final JsonObject messages;
	final JsonArray news;
	final JsonObject attendances;
	final JsonObject forum;
	final JsonObject chat;
	final JsonObject videoCall;
	/** Files the app uploaded during the run, by the path they are served at. */
	final Map<String, byte[]> uploads = new HashMap<>();
	final JsonObject skills;
	final JsonArray mvd;
	final JsonObject lessons;
	final JsonObject pronunciation;
	final JsonArray newsThemes;
	final JsonObject newsSearch;
	final JsonObject newsComments;
	final JsonObject placement;
	final JsonArray newsDetails;
	final JsonObject progress;
	final JsonObject coaching;
	final JsonObject vocabulary;
	final JsonObject grammar;
	private final Map<String, JsonObject> sessions = new HashMap<>();

	StandInData(File dir) {
		this.dir = dir;
		config = read("config.json");
		users = read("users.json").getAsJsonArray("users");
		codes = read("codes.json").getAsJsonArray("codes");
		translations = read("translations.json");
		messages = read("messages.json");
		news = read("news.json").getAsJsonArray("items");
		attendances = read("attendances.json");
		forum = read("forum.json");
		chat = read("chat.json");
		skills = read("skills.json");
		mvd = read("mvd.json").getAsJsonArray("lessons");
		lessons = read("lessons.json");
		pronunciation = read("pronunciation.json");
		newsThemes = read("news-themes.json").getAsJsonArray("themes");
		newsSearch = read("news-search.json");
		newsComments = read("news-comments.json");
		placement = read("placement.json");
		newsDetails = read("news-details.json").getAsJsonArray("items");
		progress = read("progress.json");
		coaching = read("coaching.json");
		vocabulary = read("vocabulary.json");
		grammar = read("grammar.json");
		videoCall = read("videocall.json");
	}

	private JsonObject read(String name) {
		try (Reader reader = Files.newBufferedReader(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	JsonObject userByLogin(String login) {
		for (JsonElement e : users) {
			if (str(e.getAsJsonObject(), "login").equals(login))
				return e.getAsJsonObject();
		}
		return null;
	}

	JsonObject userByEmail(String email) {
		for (JsonElement e : users) {
			if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email))
				return e.getAsJsonObject();
		}
		return null;
	}

	JsonObject userById(String id) {
		for (JsonElement e : users) {
			if (str(e.getAsJsonObject(), "id").equals(id))
				return e.getAsJsonObject();
		}
		return null;
	}

	long nextUserId() {
		long max = 1000;
		for (JsonElement e : users)
			max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
		return max + 1;
	}

	JsonObject code(String code) {
		for (JsonElement e : codes) {
			if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code))
				return e.getAsJsonObject();
		}
		return null;
	}

	/** A fresh session id for each login; the user keeps any earlier ones until logout. */
	String openSession(JsonObject user) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, user);
		return id;
	}

	/** The user of a session this server issued and has not closed, else null. */
	JsonObject sessionUser(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	void closeSession(String sessionId) {
		sessions.remove(sessionId);
	}

	/** varname -> text for a mother tongue, or null when the data has none for it. */
	JsonObject translations(String language) {
		return language == null ? null : translations.getAsJsonObject(language);
	}

	/** Text of one of the server's own answers in the given mother tongue, English otherwise. */
	String message(String language, String key) {
		JsonObject texts = messages.getAsJsonObject(language != null && messages.has(language) ? language : "ENG");
		return str(texts, key);
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
