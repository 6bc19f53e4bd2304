/*
 * Stand-in for the app's backend server, which can't be had here: the video chat's methods
 * (contacts, who is on line, profiles, favourites, role-play text, the minutes of credit) and the
 * big page the app downloads to measure its connection.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.opentok.android.Session;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.success;

/**
 * The video chat's methods, which the app sends with user ids (v_UserID, v_FromUserID) and no
 * session id: an unknown user id fails as GetUserRights does. Favourites and credits start from
 * data/videocall.json and are kept for the run. Who is on line is read from the OpenTok stand-in
 * (com.opentok.android.Session): the users whose token data ("uid") is connected to it in this
 * process.
 */
final class StandInVideoCall {
	/** The page StabilityTest downloads (WebServiceRequest.LINK_BIG_FILE) under the WS domain. */
	static final String BIG_FILE_PATH = "/newsite/sevenchat/bigfile.htm";
	/** Size of that page: enough for the app to time a download (it asks for 350 000 bytes/s). */
	private static final int BIG_FILE_BYTES = 400_000;

	private final StandInData data;
	private final String baseUrl;
	/** User id -> ids of the contacts they keep as favourites, in the order added. */
	private final Map<String, Set<String>> favourites = new HashMap<>();
	/** User id -> minutes of video chat left. */
	private final Map<String, Integer> credits = new HashMap<>();

	StandInVideoCall(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
		for (Map.Entry<String, JsonElement> e : data.videoCall.getAsJsonObject("favourites").entrySet()) {
			Set<String> ids = new LinkedHashSet<>();
			for (JsonElement id : e.getValue().getAsJsonArray())
				ids.add(id.getAsString());
			favourites.put(e.getKey(), ids);
		}
		for (Map.Entry<String, JsonElement> e : data.videoCall.getAsJsonObject("credits").entrySet())
			credits.put(e.getKey(), e.getValue().getAsInt());
	}

	/**
	 * The other users learning the language v_LE_7S, favourites first, a page of v_MaxRows rows
	 * (v_PageNumber from 1).
	 */
	JsonObject contactsList(Map<String, String> p) {
		JsonObject user = data.userById(p.get("v_UserID"));
		if (user == null)
			return failure(1, data.message(null, "user_unknown"));
		List<JsonObject> contacts = new ArrayList<>();
		for (JsonElement e : data.users) {
			JsonObject other = e.getAsJsonObject();
			if (other != user && str(other, "taught_language").equalsIgnoreCase(p.get("v_LE_7S")))
				contacts.add(other);
		}
		Set<String> mine = favouritesOf(str(user, "id"));
		contacts.sort((a, b) -> Boolean.compare(!mine.contains(str(a, "id")), !mine.contains(str(b, "id"))));
		int rows = number(p.get("v_MaxRows"), contacts.size());
		int page = Math.max(1, number(p.get("v_PageNumber"), 1));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * rows; i < Math.min(contacts.size(), page * rows); i++)
			list.add(contact(user, contacts.get(i)));
		JsonObject a = success();
		a.add("contacts_list", list);
		return a;
	}

	/** Those of v_UserIDList (ids separated by commas) who are connected to the OpenTok session now. */
	JsonObject onlineContacts(Map<String, String> p) {
		JsonObject user = data.userById(p.get("v_UserID"));
		if (user == null)
			return failure(1, data.message(null, "user_unknown"));
		Set<String> online = new LinkedHashSet<>();
		for (String connectionData : Session.connectedClientsData()) {
			try {
				online.add(str(JsonParser.parseString(connectionData).getAsJsonObject(), "uid"));
			} catch (RuntimeException e) {
				// a client without user data is nobody's contact
			}
		}
		JsonArray list = new JsonArray();
		String ids = p.containsKey("v_UserIDList") ? p.get("v_UserIDList") : "";
		for (String id : ids.split(",")) {
			JsonObject other = data.userById(id.trim());
			if (other != null && other != user && online.contains(str(other, "id")))
				list.add(contact(user, other));
		}
		JsonObject a = success();
		a.add("contacts_list", list);
		return a;
	}

	/** The role-play text of the taught language v_LE_7S. */
	JsonObject rolePlayText(Map<String, String> p) {
		JsonObject texts = data.videoCall.getAsJsonObject("rolePlays");
		String language = p.containsKey("v_LE_7S") ? p.get("v_LE_7S").toUpperCase() : "";
		if (!texts.has(language))
			return failure(1, "no role play for " + language);
		JsonObject a = success();
		a.addProperty("text", str(texts, language));
		return a;
	}

	/**
	 * The profile of user v_UserID: login, avatar, level, profile and skills, the mother tongue's
	 * name as country, and the forum communities the user follows.
	 */
	JsonObject profileInfo(Map<String, String> p) {
		JsonObject user = data.userById(p.get("v_UserID"));
		if (user == null)
			return failure(1, data.message(null, "user_unknown"));
		JsonObject profile = profile(user);
		List<String> communities = new ArrayList<>();
		JsonArray followed = data.forum.getAsJsonObject("memberships").getAsJsonArray(str(user, "login"));
		if (followed != null) {
			for (JsonElement id : followed) {
				for (JsonElement c : data.forum.getAsJsonArray("communities")) {
					if (str(c.getAsJsonObject(), "id").equals(id.getAsString()))
						communities.add(str(c.getAsJsonObject(), "name"));
				}
			}
		}
		String language = str(user, "mothertongue");
		for (JsonElement l : data.config.getAsJsonArray("languages")) {
			if (str(l.getAsJsonObject(), "code").equals(language))
				language = str(l.getAsJsonObject(), "name");
		}
		JsonObject a = success();
		a.addProperty("avatar", link(str(user, "avatar")));
		a.addProperty("login", str(user, "login"));
		a.addProperty("level", profile.get("level").getAsDouble());
		a.addProperty("country", language);
		a.addProperty("communities", String.join(", ", communities));
		a.addProperty("profile", str(profile, "profile"));
		a.addProperty("skills", str(profile, "skills"));
		return a;
	}

	/** isContactFavoris: 1 when v_UserFavorisID is among v_UserID's favourites, else 0. */
	JsonObject isFavourite(Map<String, String> p) {
		if (data.userById(p.get("v_UserID")) == null)
			return failure(1, data.message(null, "user_unknown"));
		JsonObject a = success();
		a.addProperty("isContactFavoris", favouritesOf(p.get("v_UserID")).contains(p.get("v_UserFavorisID")) ? 1 : 0);
		return a;
	}

	JsonObject addFavourite(Map<String, String> p) {
		JsonObject user = data.userById(p.get("v_UserID"));
		JsonObject other = data.userById(p.get("v_UserFavorisID"));
		if (user == null || other == null)
			return failure(1, data.message(null, "user_unknown"));
		favouritesOf(str(user, "id")).add(str(other, "id"));
		JsonObject a = success();
		a.addProperty("message", str(other, "login") + " added to the favourites");
		return a;
	}

	JsonObject removeFavourite(Map<String, String> p) {
		JsonObject user = data.userById(p.get("v_UserID"));
		JsonObject other = data.userById(p.get("v_UserFavorisID"));
		if (user == null || other == null)
			return failure(1, data.message(null, "user_unknown"));
		favouritesOf(str(user, "id")).remove(str(other, "id"));
		JsonObject a = success();
		a.addProperty("message", str(other, "login") + " removed from the favourites");
		return a;
	}

	/**
	 * One minute of a call of v_FromUserID with v_ToUserID: takes a minute of the caller's credit
	 * (none below 0) and answers the minutes left as remaining_time.
	 */
	JsonObject registerVoiceChatTime(Map<String, String> p) {
		JsonObject user = data.userById(p.get("v_FromUserID"));
		if (user == null || data.userById(p.get("v_ToUserID")) == null)
			return failure(1, data.message(null, "user_unknown"));
		String id = str(user, "id");
		int left = Math.max(0, credits.getOrDefault(id, 0) - 1);
		credits.put(id, left);
		JsonObject a = success();
		a.addProperty("remaining_time", left);
		return a;
	}

	/** An HTML page of BIG_FILE_BYTES bytes, numbered lines of filler text. */
	static byte[] bigFilePage() {
		StringBuilder page = new StringBuilder("<html><body><pre>\n");
		String end = "</pre></body></html>\n";
		for (int line = 1; page.length() + end.length() < BIG_FILE_BYTES; line++)
			page.append(String.format("%08d connection check filler line\n", line));
		page.setLength(BIG_FILE_BYTES - end.length());
		page.append(end);
		return page.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private JsonObject contact(JsonObject user, JsonObject other) {
		JsonObject c = new JsonObject();
		c.addProperty("isContactFavoris", favouritesOf(str(user, "id")).contains(str(other, "id")) ? 1 : 0);
		c.add("userID", other.get("id"));
		c.addProperty("login", str(other, "login"));
		c.addProperty("level", profile(other).get("level").getAsDouble());
		c.addProperty("userAvatar", link(str(other, "avatar")));
		return c;
	}

	/** The user's profile of the data; a user without one has level 0 and empty texts. */
	private JsonObject profile(JsonObject user) {
		JsonObject profiles = data.videoCall.getAsJsonObject("profiles");
		JsonObject profile = profiles.getAsJsonObject(str(user, "login"));
		if (profile != null)
			return profile;
		JsonObject none = new JsonObject();
		none.addProperty("level", 0);
		return none;
	}

	private Set<String> favouritesOf(String userId) {
		return favourites.computeIfAbsent(userId, id -> new LinkedHashSet<>());
	}

	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
