/*
 * Stand-in for the app's backend server, which can't be had here: time spent, badges, progress
 * and the user's profile, computed from what the app reports and saves during the run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * settimespent reports (page views: a page name, a start and an end) are kept per user; from them
 * getprogresstimespent sums the minutes per week (Monday to Sunday) and per month, and getbadges
 * counts the sections used and the minutes spent. Skill levels come from progress.json. The profile
 * (myprofile, saveMyprofile, getFuseaux, avatar) starts from the user and progress.json's profiles
 * and keeps what the app saves.
 */
final class StandInProgress {
	private static final Pattern PAGE = Pattern.compile("PageName:<([^>]*)>");
	private static final String[] SKILLS = {"vocabulary", "grammar", "listeningSkills", "readingSkills", "speakingSkills", "writingSkills"};

	private final StandInData data;
	private final String baseUrl;
	private final StandInCoaching coaching;
	/** user id -> page views reported in the run: {page, start ms, end ms}. */
	private final Map<String, List<Object[]>> views = new HashMap<>();
	/** user id -> profile choices (country, fuseau, interests...) kept for the run. */
	private final Map<String, JsonObject> profiles = new HashMap<>();

	StandInProgress(StandInData data, String baseUrl, StandInCoaching coaching) {
		this.data = data;
		this.baseUrl = baseUrl;
		this.coaching = coaching;
	}

	// region time spent

	/** Keeps a page view of a settimespent report (JSONdata {pageName, timestart, timeend}); error reports carry no page. */
	void record(JsonObject user, Map<String, String> p) {
		try {
			JsonObject times = JsonParser.parseString(p.get("JSONdata")).getAsJsonObject();
			Matcher page = PAGE.matcher(str(times, "pageName"));
			if (!page.find())
				return;
			SimpleDateFormat format = new SimpleDateFormat("MMMM, dd yyyy HH:mm:ss", Locale.FRENCH);
			long start = format.parse(str(times, "timestart")).getTime();
			long end = format.parse(str(times, "timeend")).getTime();
			views.computeIfAbsent(str(user, "id"), k -> new ArrayList<>()).add(new Object[] {page.group(1), start, end});
		} catch (RuntimeException | ParseException e) {
			// an unreadable report is only logged by the request log
		}
	}

	private List<Object[]> views(JsonObject user) {
		return views.getOrDefault(str(user, "id"), new ArrayList<>());
	}

	/** Seconds of the user's page views that started in [from, to). */
	private long seconds(JsonObject user, long from, long to) {
		long ms = 0;
		for (Object[] view : views(user)) {
			long start = (Long) view[1];
			if (start >= from && start < to)
				ms += Math.max(0, (Long) view[2] - start);
		}
		return ms / 1000;
	}

	private static double minutes(long seconds) {
		return Math.round(seconds * 100 / 60.0) / 100.0;
	}

	/**
	 * payload.general and payload.skills: {initlevel, level, progress} of the user's taught
	 * language; payload.timespent: week[] ({time, from, to}, the last one this week) and month[]
	 * (13 months, the last one this month) in minutes with their averages over the periods with
	 * time; hrsCompleted: all the minutes reported (the app shows it as minutes).
	 */
	JsonObject progressTimeSpent(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String language = p.containsKey("languagetaught") ? p.get("languagetaught") : str(user, "taught_language");
		JsonObject levels = data.progress.getAsJsonObject("levels").getAsJsonObject(str(user, "login"));
		levels = levels == null ? null : levels.getAsJsonObject(language.toUpperCase());

		JsonObject payload = new JsonObject();
		payload.addProperty("status", "success");
		payload.add("general", skill(levels, "general"));
		JsonObject skills = new JsonObject();
		for (String name : SKILLS)
			skills.add(name, skill(levels, name));
		payload.add("skills", skills);

		Calendar week = Calendar.getInstance();
		week.setFirstDayOfWeek(Calendar.MONDAY);
		week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		week.set(Calendar.HOUR_OF_DAY, 0);
		week.set(Calendar.MINUTE, 0);
		week.set(Calendar.SECOND, 0);
		week.set(Calendar.MILLISECOND, 0);
		int count = data.progress.get("weeks").getAsInt();
		week.add(Calendar.WEEK_OF_YEAR, -(count - 1));
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		JsonArray weeks = new JsonArray();
		double weekSum = 0;
		int weeksWithTime = 0;
		for (int i = 0; i < count; i++) {
			long from = week.getTimeInMillis();
			JsonObject item = new JsonObject();
			item.addProperty("from", day.format(week.getTime()));
			week.add(Calendar.DAY_OF_MONTH, 6);
			item.addProperty("to", day.format(week.getTime()));
			week.add(Calendar.DAY_OF_MONTH, 1);
			double time = minutes(seconds(user, from, week.getTimeInMillis()));
			item.addProperty("time", time);
			weeks.add(item);
			weekSum += time;
			weeksWithTime += time > 0 ? 1 : 0;
		}

		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		month.add(Calendar.MONTH, -12);
		JsonArray months = new JsonArray();
		double monthSum = 0;
		int monthsWithTime = 0;
		for (int i = 0; i < 13; i++) {
			long from = month.getTimeInMillis();
			month.add(Calendar.MONTH, 1);
			double time = minutes(seconds(user, from, month.getTimeInMillis()));
			JsonObject item = new JsonObject();
			item.addProperty("time", time);
			months.add(item);
			monthSum += time;
			monthsWithTime += time > 0 ? 1 : 0;
		}

		JsonObject timespent = new JsonObject();
		timespent.addProperty("averageweek", weeksWithTime == 0 ? 0 : Math.round(weekSum * 100 / weeksWithTime) / 100.0);
		timespent.addProperty("averagemonth", monthsWithTime == 0 ? 0 : Math.round(monthSum * 100 / monthsWithTime) / 100.0);
		timespent.add("week", weeks);
		timespent.add("month", months);
		payload.add("timespent", timespent);
		payload.addProperty("hrsCompleted", minutes(seconds(user, 0, Long.MAX_VALUE)));

		JsonObject a = success();
		a.add("payload", payload);
		return a;
	}

	/** levels in the data are [initlevel, level]; none gives 0. */
	private static JsonObject skill(JsonObject levels, String name) {
		JsonArray pair = levels == null || !levels.has(name) ? null : levels.getAsJsonArray(name);
		double init = pair == null ? 0 : pair.get(0).getAsDouble();
		double level = pair == null ? 0 : pair.get(1).getAsDouble();
		JsonObject skill = new JsonObject();
		skill.addProperty("initlevel", init);
		skill.addProperty("level", level);
		skill.addProperty("progress", level - init);
		return skill;
	}

	// endregion

	// region badges

	/** The user's measure of a badge in the run. */
	private int measure(JsonObject user, String measure) {
		switch (measure) {
			case "sections": {
				Set<String> pages = new HashSet<>();
				for (Object[] view : views(user))
					pages.add((String) view[0]);
				return pages.size();
			}
			case "minutes":
				return (int) (seconds(user, 0, Long.MAX_VALUE) / 60);
			case "questionnaires":
				return coaching.answered(user);
			case "profileSaves":
				return profile(user).get("saves").getAsInt();
			default:
				return 0;
		}
	}

	/**
	 * code 200 and payload.data: one badge each (BadgeMock's fields): vStep "level/levels", the
	 * image of the level reached, vRate the percentage of the next threshold, vText with the value;
	 * vTitle in the taught language, vTitleLI in the mother tongue.
	 */
	JsonObject badges(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonElement e : data.progress.getAsJsonArray("badges")) {
			JsonObject badge = e.getAsJsonObject();
			JsonArray thresholds = badge.getAsJsonArray("thresholds");
			int value = measure(user, str(badge, "measure"));
			int level = 0;
			while (level < thresholds.size() && value >= thresholds.get(level).getAsInt())
				level++;
			int next = level < thresholds.size() ? thresholds.get(level).getAsInt() : thresholds.get(level - 1).getAsInt();
			JsonObject out = new JsonObject();
			out.addProperty("category", str(badge, "category"));
			out.addProperty("referenceid", str(badge, "referenceid"));
			out.addProperty("vColor", str(badge, "color"));
			out.addProperty("vImage", baseUrl + "/files/badges/" + str(badge, "referenceid") + "_" + level + ".png");
			out.addProperty("vRate", String.valueOf(level == thresholds.size() ? 100 : value * 100 / next));
			out.addProperty("vStep", level + "/" + thresholds.size());
			out.addProperty("vValue", String.valueOf(value));
			out.addProperty("vTitle", text(badge, "title", str(user, "taught_language")));
			out.addProperty("vTitleLI", text(badge, "title", str(user, "mothertongue")));
			out.addProperty("vText", text(badge, "text", str(user, "mothertongue"))
					.replace("{value}", String.valueOf(value)).replace("{next}", String.valueOf(next)));
			list.add(out);
		}
		JsonObject payload = new JsonObject();
		payload.addProperty("status", "success");
		payload.add("data", list);
		JsonObject a = success();
		a.addProperty("code", 200);
		a.add("payload", payload);
		return a;
	}

	private static String text(JsonObject badge, String key, String language) {
		JsonObject texts = badge.getAsJsonObject(key);
		return str(texts, texts.has(language) ? language : "ENG");
	}

	// endregion

	// region profile

	/** The user's profile choices, from progress.json's profiles (or defaultProfile) on first use. */
	private JsonObject profile(JsonObject user) {
		return profiles.computeIfAbsent(str(user, "id"), id -> {
			JsonObject start = data.progress.getAsJsonObject("profiles").getAsJsonObject(str(user, "login"));
			JsonObject profile = (start != null ? start : data.progress.getAsJsonObject("defaultProfile")).deepCopy();
			profile.addProperty("saves", 0);
			return profile;
		});
	}

	private JsonArray options(String name) {
		return data.progress.getAsJsonObject("profile").getAsJsonArray(name);
	}

	/** A list of {id, label, value, selected} with the given ids selected. */
	private static JsonArray choices(JsonArray options, Set<String> selected) {
		JsonArray list = new JsonArray();
		for (JsonElement e : options) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.addProperty("selected", selected.contains(str(item, "id")) ? 1 : 0);
			list.add(item);
		}
		return list;
	}

	private static Set<String> ids(JsonObject profile, String key) {
		Set<String> ids = new HashSet<>();
		JsonElement e = profile.get(key);
		if (e != null && e.isJsonArray())
			for (JsonElement id : e.getAsJsonArray())
				ids.add(id.getAsString());
		else if (e != null)
			ids.add(e.getAsString());
		return ids;
	}

	private JsonArray languages(String selected) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.config.getAsJsonArray("languages")) {
			JsonObject item = new JsonObject();
			item.addProperty("id", str(e.getAsJsonObject(), "code"));
			item.addProperty("label", str(e.getAsJsonObject(), "code"));
			item.addProperty("value", str(e.getAsJsonObject(), "name"));
			item.addProperty("selected", str(e.getAsJsonObject(), "code").equalsIgnoreCase(selected) ? 1 : 0);
			list.add(item);
		}
		return list;
	}

	private JsonArray fuseaux(String country, String selected) {
		JsonArray zones = data.progress.getAsJsonObject("profile").getAsJsonObject("timezones").getAsJsonArray(country);
		Set<String> ids = new HashSet<>();
		ids.add(selected);
		return choices(zones == null ? new JsonArray() : zones, ids);
	}

	/** What User.setUserProfile reads: the user's fields, the choice lists with the kept selections and the flags. */
	private JsonObject profileAnswer(JsonObject user) {
		JsonObject profile = profile(user);
		JsonObject a = success();
		a.addProperty("subscription", str(user, "subscription"));
		a.addProperty("enddate", str(profile, "enddate"));
		a.addProperty("login", str(user, "login"));
		for (String key : new String[] {"firstname", "lastname", "email", "pseudo", "phone_number", "phone2", "country_code2"})
			a.addProperty(key, str(user, key));
		for (String key : new String[] {"description", "competences", "skype"})
			a.addProperty(key, str(profile, key));
		a.add("countries", choices(options("countries"), ids(profile, "country")));
		a.add("fuseaux", fuseaux(str(profile, "country"), str(profile, "fuseau")));
		a.add("communities", choices(options("communities"), ids(profile, "communities")));
		a.add("vocspec", choices(options("vocspec"), ids(profile, "vocspec")));
		a.add("interests", choices(options("interests"), ids(profile, "interests")));
		a.add("business", choices(options("business"), ids(profile, "business")));
		a.add("professional", choices(options("professional"), ids(profile, "professional")));
		a.add("reminders", choices(options("reminders"), ids(profile, "reminder")));
		a.add("remindersFormat", choices(options("remindersFormat"), ids(profile, "reminderFormat")));
		a.add("languagetaughts", languages(str(user, "taught_language")));
		a.add("mothertongues", languages(str(user, "mothertongue")));
		a.addProperty("allow_tchat", profile.get("allow_tchat").getAsInt());
		JsonObject push = user.getAsJsonObject("push");
		a.addProperty("allow_pushNotification", push != null && "1".equals(str(push, "enabled")) ? 1 : 0);
		JsonObject flags = user.getAsJsonObject("flags");
		String[][] names = {{"tammyenabled", "tammyEnabled"}, {"bskenabled", "bskenabled"}, {"pskenabled", "pskenabled"},
				{"mvdenabled", "mvdEnabled"}, {"newsthemeEnabled", "newsthemeEnabled"}, {"fdaEnabled", "fdaEnabled"},
				{"attendancesEnabled", "attendancesEnabled"}};
		for (String[] name : names)
			a.addProperty(name[0], flags.has(name[1]) && flags.get(name[1]).getAsBoolean() ? 1 : 0);
		a.add("difficulties", data.config.get("difficulties").deepCopy());
		return a;
	}

	JsonObject myProfile(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		return profileAnswer(user);
	}

	/** The time zones of a country, the user's own selected. */
	JsonObject fuseaux(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject a = success();
		a.add("fuseaux", fuseaux(String.valueOf(p.get("country")).trim(), str(profile(user), "fuseau")));
		return a;
	}

	/**
	 * userinfo is the JSON of the changed fields (ProfileFragment.getDicToSend): each one is kept on
	 * the user or the profile; a new password needs the old one, a new login must be free, a
	 * language must be one of the server's. The answer is the whole profile as saved.
	 */
	JsonObject saveProfile(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String language = str(user, "mothertongue");
		JsonObject info;
		try {
			JsonReader reader = new JsonReader(new StringReader(p.get("userinfo")));
			reader.setLenient(true);
			info = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (RuntimeException e) {
			return failure(1, "userinfo is not readable");
		}
		if (info.has("password") && !str(info, "old_password").equals(str(user, "password")))
			return failure(1, str(data.progress.getAsJsonObject("messages").getAsJsonObject("old_password_wrong"), language.equals("FRA") ? "FRA" : "ENG"));
		if (info.has("login") && data.userByLogin(str(info, "login")) != null && data.userByLogin(str(info, "login")) != user)
			return failure(1, data.message(language, "login_taken"));
		for (String key : new String[] {"languagetaught", "mothertongue"})
			if (info.has(key) && !isLanguage(str(info, key)))
				return failure(1, data.message(language, "no_translations"));

		JsonObject profile = profile(user);
		for (String key : new String[] {"firstname", "lastname", "login", "email", "pseudo", "password", "phone_number"})
			if (info.has(key))
				user.addProperty(key, str(info, key));
		if (info.has("languagetaught"))
			user.addProperty("taught_language", str(info, "languagetaught").toUpperCase());
		if (info.has("mothertongue"))
			user.addProperty("mothertongue", str(info, "mothertongue").toUpperCase());
		if (info.has("mydescription"))
			profile.addProperty("description", str(info, "mydescription"));
		if (info.has("competences"))
			profile.addProperty("competences", str(info, "competences").replace("__n__", "\n").replace("__r__", "\r"));
		for (String key : new String[] {"skype", "vocspec", "reminder", "reminderFormat"})
			if (info.has(key))
				profile.addProperty(key, str(info, key));
		if (info.has("country")) {
			profile.addProperty("country", str(info, "country"));
			JsonArray zones = fuseaux(str(info, "country"), "");
			profile.addProperty("fuseau", zones.size() > 0 ? str(zones.get(0).getAsJsonObject(), "id") : "");
		}
		if (info.has("fuseau"))
			profile.addProperty("fuseau", str(info, "fuseau"));
		if (info.has("allow_tchat"))
			profile.addProperty("allow_tchat", info.get("allow_tchat").getAsInt());
		for (String key : new String[] {"communities", "interests"})
			if (info.has(key))
				profile.add(key, split(str(info, key)));
		// business and professional skills are sent by label
		for (String key : new String[] {"business", "professional"})
			if (info.has(key)) {
				JsonArray chosen = new JsonArray();
				List<String> labels = List.of(str(info, key).split(","));
				for (JsonElement e : options(key))
					if (labels.contains(str(e.getAsJsonObject(), "label")))
						chosen.add(str(e.getAsJsonObject(), "id"));
				profile.add(key, chosen);
			}
		profile.addProperty("saves", profile.get("saves").getAsInt() + 1);
		return profileAnswer(user);
	}

	private boolean isLanguage(String code) {
		for (JsonElement e : data.config.getAsJsonArray("languages"))
			if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code))
				return true;
		return false;
	}

	private static JsonArray split(String ids) {
		JsonArray list = new JsonArray();
		for (String id : ids.split(","))
			if (!id.trim().isEmpty())
				list.add(id.trim());
		return list;
	}

	/**
	 * The avatar upload (a multipart "attachment"): the image is kept for the run at the user's
	 * avatar address, one per user, which the next login gives.
	 */
	JsonObject avatar(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		byte[] image = StandInServer.upload("attachment");
		if (image == null)
			return failure(1, "no attachment");
		String path = "/files/avatars/" + str(user, "id") + ".jpg";
		data.uploads.put(path, image);
		user.addProperty("avatar", path);
		JsonObject a = success();
		a.addProperty("filename", p.get("attachment"));
		return a;
	}

	// endregion
}
