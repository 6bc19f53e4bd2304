/*
 * Stand-in for the app's backend server, which can't be had here: lessons with a teacher (free
 * slots, teachers, themes, booking, booked lessons, cancelling, reports) and the lesson pages
 * (web booking, activity sheets, documents), computed from the request and data/lessons.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * The cours_tel_* methods, annuler_cours_tel/collectif and getcountries, in the shapes SevenAPI
 * reads. A slot is one of the day's slots the app builds from the login's time_min, time_max and
 * time_length (ids from 1); a teacher is free at a day and slot when the slot lies in the
 * teacher's hours for that weekday, starts after now and is not booked. Booking takes a credit of
 * the user, cancelling gives it back; bookings, pre-bookings and credits are kept for the run.
 */
final class StandInLessons {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/** How far ahead the teacher list looks for a teacher's next free slot, and booking proposes more. */
	private static final int DAYS_AHEAD = 28;

	private final StandInData data;
	private final List<JsonObject> bookings = new ArrayList<>();
	private final List<JsonObject> done = new ArrayList<>();
	private final Map<Long, JsonObject> preBookings = new HashMap<>();
	private final Map<String, JsonObject> credits = new HashMap<>();
	private long nextId = 6001;

	StandInLessons(StandInData data) {
		this.data = data;
		LocalDate today = LocalDate.now();
		for (JsonElement e : data.lessons.getAsJsonArray("booked")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.addProperty("date", DAY.format(today.plusDays(b.get("inDays").getAsLong())));
			b.addProperty("slot", slotIdAt(str(b, "from")));
			bookings.add(b);
		}
		for (JsonElement e : data.lessons.getAsJsonArray("done")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			b.addProperty("date", DAY.format(today.minusDays(b.get("daysAgo").getAsLong())));
			b.addProperty("slot", slotIdAt(str(b, "from")));
			done.add(b);
		}
		for (JsonElement e : data.lessons.getAsJsonArray("accounts"))
			credits.put(str(e.getAsJsonObject(), "login"), e.getAsJsonObject().deepCopy());
	}

	// region slots and teachers

	/** The day's slots as the app builds them: [from, to] in minutes, index = id - 1. */
	private List<int[]> slots() {
		int min = Math.abs(data.config.get("time_min").getAsInt());
		int max = Math.abs(data.config.get("time_max").getAsInt());
		int length = Math.abs(data.config.get("time_length").getAsInt());
		if (length == 0)
			length = 30;
		List<int[]> slots = new ArrayList<>();
		for (int start = min; start + length <= max; start += length)
			slots.add(new int[] {start, start + length});
		return slots;
	}

	private static String hour(int minutes) {
		return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
	}

	private static int minutes(String hour) {
		LocalTime t = LocalTime.parse(hour);
		return t.getHour() * 60 + t.getMinute();
	}

	private int slotIdAt(String from) {
		List<int[]> slots = slots();
		for (int i = 0; i < slots.size(); i++)
			if (slots.get(i)[0] == minutes(from))
				return i + 1;
		return 0;
	}

	private JsonObject slotJson(int id, int availability) {
		int[] s = slots().get(id - 1);
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("label", hour(s[0]) + " - " + hour(s[1]));
		o.addProperty("availability", availability);
		o.addProperty("from", hour(s[0]));
		o.addProperty("to", hour(s[1]));
		return o;
	}

	private static LocalDate day(String text) {
		try {
			return text == null ? null : LocalDate.parse(text.trim(), DAY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private List<JsonObject> teachers(JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.lessons.getAsJsonArray("teachers"))
			if (str(e.getAsJsonObject(), "language").equalsIgnoreCase(str(user, "taught_language")))
				list.add(e.getAsJsonObject());
		return list;
	}

	private JsonObject teacher(long id) {
		for (JsonElement e : data.lessons.getAsJsonArray("teachers"))
			if (e.getAsJsonObject().get("id").getAsLong() == id)
				return e.getAsJsonObject();
		return null;
	}

	/** In the teacher's hours, in the future and booked by nobody. */
	private boolean free(JsonObject teacher, LocalDate day, int slot) {
		List<int[]> slots = slots();
		if (teacher == null || day == null || slot < 1 || slot > slots.size())
			return false;
		int[] s = slots.get(slot - 1);
		if (!LocalDateTime.of(day, LocalTime.of(s[0] / 60 % 24, s[0] % 60)).isAfter(LocalDateTime.now()))
			return false;
		boolean working = false;
		for (JsonElement e : teacher.getAsJsonArray("hours")) {
			JsonObject h = e.getAsJsonObject();
			boolean weekday = false;
			for (JsonElement d : h.getAsJsonArray("weekdays"))
				weekday |= d.getAsInt() == day.getDayOfWeek().getValue();
			working |= weekday && s[0] >= minutes(str(h, "from")) && s[1] <= minutes(str(h, "to"));
		}
		if (!working)
			return false;
		for (JsonObject b : bookings)
			if (b.get("teacher").getAsLong() == teacher.get("id").getAsLong() && str(b, "date").equals(DAY.format(day))
					&& b.get("slot").getAsInt() == slot)
				return false;
		return true;
	}

	private JsonObject teacherJson(JsonObject t, LocalDate day, int slot) {
		JsonObject o = new JsonObject();
		o.add("idprof", t.get("id"));
		o.addProperty("teacher_firstname", str(t, "firstname"));
		o.addProperty("teacher_flag", "");
		o.addProperty("date", DAY.format(day));
		o.add("teacher_native_lang", t.get("native"));
		o.addProperty("startdate", str(t, "startdate"));
		o.add("teacher_nb_notes", t.get("notes"));
		o.add("slot", slotJson(slot, 2));
		o.addProperty("teacher_pic", "");
		o.addProperty("remaining_time", "");
		o.addProperty("teacher_description", str(t, "description"));
		o.add("teacher_nb_stars", t.get("stars"));
		return o;
	}

	/** Availability 2 (bookable) when the teacher asked for, or any teacher of the language, is free. */
	JsonObject slots(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		LocalDate day = day(p.get("lessondate"));
		List<JsonObject> teachers = p.containsKey("idProf") ? new ArrayList<>() : teachers(user);
		if (p.containsKey("idProf") && teacher(number(p.get("idProf"))) != null)
			teachers.add(teacher(number(p.get("idProf"))));
		JsonArray list = new JsonArray();
		for (int id = 1; id <= slots().size(); id++) {
			boolean open = false;
			for (JsonObject t : teachers)
				open |= free(t, day, id);
			list.add(slotJson(id, open ? 2 : 0));
		}
		JsonObject a = success();
		a.add("datas", list);
		return a;
	}

	/** With date and slot: the teachers free then; without: each teacher at the next free slot. */
	JsonObject teachers(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		LocalDate day = day(p.get("date"));
		for (JsonObject t : teachers(user)) {
			if (day != null) {
				if (free(t, day, number(p.get("slot"))))
					list.add(teacherJson(t, day, number(p.get("slot"))));
				continue;
			}
			search:
			for (LocalDate d = LocalDate.now(); d.isBefore(LocalDate.now().plusDays(DAYS_AHEAD)); d = d.plusDays(1))
				for (int id = 1; id <= slots().size(); id++)
					if (free(t, d, id)) {
						list.add(teacherJson(t, d, id));
						break search;
					}
		}
		JsonObject a = success();
		a.add("datas", list);
		return a;
	}

	JsonObject teacher(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject t = teacher(number(p.get("idprof")));
		if (t == null)
			return failure(1, "Unknown teacher.");
		JsonObject detail = new JsonObject();
		for (String key : new String[] {"spoken_lang", "lang", "experience", "expertise"})
			detail.add(key, t.get(key).deepCopy());
		JsonObject a = success();
		a.add("data", detail);
		return a;
	}

	// endregion

	// region themes and countries

	JsonObject themes(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonElement e : data.lessons.getAsJsonArray("themes")) {
			JsonObject theme = e.getAsJsonObject();
			if (!str(theme, "language").equalsIgnoreCase(str(user, "taught_language")))
				continue;
			JsonArray categories = new JsonArray();
			for (JsonElement c : theme.getAsJsonArray("categories")) {
				JsonObject category = c.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.add("activity_sheet_id", category.get("id"));
				for (String key : new String[] {"color", "title", "description", "image"})
					o.addProperty(key, str(category, key));
				o.addProperty("nb", category.getAsJsonArray("subjects").size());
				categories.add(o);
			}
			JsonObject o = new JsonObject();
			o.addProperty("color", str(theme, "color"));
			o.addProperty("title", str(theme, "title"));
			o.add("categories", categories);
			list.add(o);
		}
		JsonObject a = success();
		a.add("datas", list);
		return a;
	}

	JsonObject themeSubjects(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonElement e : data.lessons.getAsJsonArray("themes"))
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("categories")) {
				if (c.getAsJsonObject().get("id").getAsInt() != number(p.get("categoryId")))
					continue;
				for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subjects")) {
					JsonObject subject = s.getAsJsonObject();
					JsonObject o = new JsonObject();
					o.add("subjectid", subject.get("id"));
					for (String key : new String[] {"title", "objective", "image", "time"})
						o.addProperty(key, str(subject, key));
					list.add(o);
				}
			}
		JsonObject a = success();
		a.add("datas", list);
		return a;
	}

	private JsonObject subject(long id) {
		for (JsonElement e : data.lessons.getAsJsonArray("themes"))
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("categories"))
				for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subjects"))
					if (s.getAsJsonObject().get("id").getAsLong() == id)
						return s.getAsJsonObject();
		return null;
	}

	/** The phone country codes; the user's country (else the default one) is selected. */
	JsonObject countries(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String own = str(user, "country").isEmpty() ? str(data.lessons, "defaultCountry") : str(user, "country");
		JsonArray list = new JsonArray();
		for (JsonElement e : data.lessons.getAsJsonArray("countries")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.addProperty("selected", str(o, "id").equalsIgnoreCase(own) ? 1 : 0);
			list.add(o);
		}
		JsonObject a = success();
		a.add("datas", list);
		return a;
	}

	private String dialCode(String country) {
		for (JsonElement e : data.lessons.getAsJsonArray("countries"))
			if (str(e.getAsJsonObject(), "id").equalsIgnoreCase(country))
				return str(e.getAsJsonObject(), "value");
		return "";
	}

	// endregion

	// region booking

	private JsonObject account(JsonObject user) {
		return credits.computeIfAbsent(str(user, "login"), login -> {
			JsonObject o = new JsonObject();
			o.addProperty("login", login);
			o.addProperty("onetooneCredits", 0);
			o.addProperty("masterclassCredits", 0);
			o.addProperty("creditsEnd", "");
			return o;
		});
	}

	private void addCredit(JsonObject user, String kind, int delta) {
		JsonObject account = account(user);
		account.addProperty(kind, account.get(kind).getAsInt() + delta);
	}

	/** Holds the teacher's slot for the user until the booking form is sent. */
	JsonObject preBooking(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject t = teacher(number(p.get("idprof")));
		LocalDate day = day(p.get("date"));
		int slot = number(p.get("slot"));
		if (!free(t, day, slot))
			return failure(1, "This slot is no longer free.");
		JsonObject pre = new JsonObject();
		pre.addProperty("idcours", nextId++);
		pre.addProperty("login", str(user, "login"));
		pre.add("teacher", t.get("id"));
		pre.addProperty("type_id", 1);
		pre.addProperty("date", DAY.format(day));
		pre.addProperty("slot", slot);
		preBookings.put(pre.get("idcours").getAsLong(), pre);
		JsonObject a = success();
		a.add("idcours", pre.get("idcours"));
		return a;
	}

	private JsonObject book(JsonObject user, JsonObject lesson, long subject, String country1, String phone, String country2,
			String otherPhone) {
		JsonObject b = lesson.deepCopy();
		b.addProperty("subject", subject);
		b.addProperty("country_code1", country1);
		b.addProperty("phone", phone);
		b.addProperty("country_code2", country2);
		b.addProperty("other_phone", otherPhone);
		bookings.add(b);
		addCredit(user, "onetooneCredits", -1);
		return b;
	}

	/**
	 * Books the pre-booked slot for a credit; the answer offers the same weekday and slot in the
	 * following weeks (while credits are left) with the teachers free then, the booked one first.
	 */
	JsonObject booking(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject pre = preBookings.get((long) number(p.get("idcours")));
		if (pre == null || !str(pre, "login").equals(str(user, "login")))
			return failure(1, "Unknown lesson.");
		JsonObject account = account(user);
		if (account.get("onetooneCredits").getAsInt() <= 0)
			return failure(1, "You have no lesson credit left.");
		LocalDate day = day(str(pre, "date"));
		int slot = pre.get("slot").getAsInt();
		JsonObject t = teacher(pre.get("teacher").getAsLong());
		if (!free(t, day, slot))
			return failure(1, "This slot is no longer free.");
		preBookings.remove(pre.get("idcours").getAsLong());
		book(user, pre, number(p.get("asid")), p.get("country_code1"), p.get("phone"), p.get("country_code2"), p.get("other_phone"));

		int left = account.get("onetooneCredits").getAsInt();
		JsonArray more = new JsonArray();
		for (int week = 1; left > 0 && week <= DAYS_AHEAD / 7; week++) {
			LocalDate next = day.plusWeeks(week);
			JsonArray free = new JsonArray();
			List<JsonObject> teachers = teachers(user);
			teachers.sort(Comparator.comparing(o -> o.get("id").getAsLong() != t.get("id").getAsLong()));
			for (JsonObject other : teachers)
				if (free(other, next, slot)) {
					JsonObject o = new JsonObject();
					o.add("id", other.get("id"));
					o.addProperty("firstname", str(other, "firstname"));
					free.add(o);
				}
			if (free.size() == 0)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("date", DAY.format(next));
			o.add("slot", slotJson(slot, 2));
			o.add("teachers", free);
			more.add(o);
		}
		JsonObject result = new JsonObject();
		result.addProperty("max", left);
		result.addProperty("dateend", str(account, "creditsEnd"));
		result.add("slots", more);
		JsonObject a = success();
		a.add("data", result);
		return a;
	}

	/** Books the listed slots (comma-separated, one entry each) like the first one, if credits and teachers allow all. */
	JsonObject bookingList(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject parent = null;
		for (JsonObject b : bookings)
			if (b.get("idcours").getAsLong() == number(p.get("parentIDCours")) && str(b, "login").equals(str(user, "login")))
				parent = b;
		if (parent == null)
			return failure(1, "Unknown lesson.");
		String[] teachers = p.getOrDefault("list_idprof", "").split(",", -1);
		String[] days = p.getOrDefault("list_date", "").split(",", -1);
		String[] slots = p.getOrDefault("list_slot", "").split(",", -1);
		String[] countries = p.getOrDefault("list_country_code1", "").split(",", -1);
		String[] phones = p.getOrDefault("list_phone", "").split(",", -1);
		if (days.length != teachers.length || slots.length != teachers.length)
			return failure(1, "Incomplete list.");
		if (account(user).get("onetooneCredits").getAsInt() < teachers.length)
			return failure(1, "You have no lesson credit left.");
		for (int i = 0; i < teachers.length; i++)
			if (!free(teacher(number(teachers[i])), day(days[i]), number(slots[i])))
				return failure(1, "This slot is no longer free.");
		for (int i = 0; i < teachers.length; i++) {
			JsonObject lesson = new JsonObject();
			lesson.addProperty("idcours", nextId++);
			lesson.addProperty("login", str(user, "login"));
			lesson.addProperty("teacher", number(teachers[i]));
			lesson.addProperty("type_id", 1);
			lesson.addProperty("date", days[i]);
			lesson.addProperty("slot", number(slots[i]));
			book(user, lesson, parent.get("subject").getAsLong(), i < countries.length ? countries[i] : "",
					i < phones.length ? phones[i] : "", str(parent, "country_code2"), str(parent, "other_phone"));
		}
		return success();
	}

	// endregion

	// region booked lessons and reports

	private JsonObject contact(int id, String country, String phone) {
		JsonObject o = new JsonObject();
		o.addProperty("label", phone);
		o.addProperty("description", "");
		o.addProperty("id", id);
		o.addProperty("icon", "");
		o.addProperty("country_code", country);
		o.addProperty("country_ext", dialCode(country));
		return o;
	}

	private JsonObject material(long id, int type, String title, String description, String link) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("type_id", type);
		o.addProperty("typeMedia", 0);
		o.addProperty("title", title);
		o.addProperty("description", description);
		o.addProperty("icon", "");
		o.addProperty("link", link);
		return o;
	}

	private JsonObject lessonJson(JsonObject b, boolean withReport) {
		JsonObject t = teacher(b.get("teacher").getAsLong());
		JsonObject teacher = new JsonObject();
		teacher.add("id", t.get("id"));
		teacher.addProperty("firstname", str(t, "firstname"));
		teacher.addProperty("lastname", str(t, "lastname"));
		teacher.addProperty("picture", "");
		teacher.addProperty("teacher_flag", "");
		teacher.add("teacher_nb_stars", t.get("stars"));
		teacher.add("teacher_nb_notes", t.get("notes"));
		JsonArray contacts = new JsonArray();
		if (b.get("type_id").getAsInt() == 1) {
			contacts.add(contact(1, str(b, "country_code1"), str(b, "phone")));
			contacts.add(contact(2, str(b, "country_code2"), str(b, "other_phone")));
		} else {
			JsonObject phone = t.getAsJsonObject("phone");
			contacts.add(contact(1, str(phone, "country_code"), str(phone, "number")));
		}
		teacher.add("contact", contacts);

		JsonArray materials = new JsonArray();
		JsonObject subject = b.has("subject") ? subject(b.get("subject").getAsLong()) : null;
		if (subject != null)
			materials.add(material(subject.get("id").getAsLong(), 4, str(subject, "title"), str(subject, "objective"), str(subject, "sheet")));
		if (withReport)
			materials.add(material(b.get("idcours").getAsLong(), 20, "Report", "", "report"));
		JsonObject course = new JsonObject();
		course.add("id", b.get("idcours"));
		course.addProperty("status", withReport ? 2 : 1);
		course.add("type_id", b.get("type_id"));
		course.addProperty("timezone", "Europe/Paris");
		course.addProperty("date", str(b, "date"));
		course.add("slot", slotJson(b.get("slot").getAsInt(), 0));
		course.add("materials", materials);
		course.addProperty("visio", b.get("type_id").getAsInt() == 1 ? 0 : 1);

		JsonObject o = new JsonObject();
		o.add("teacher", teacher);
		o.add("class", course);
		return o;
	}

	private static Comparator<JsonObject> byTime() {
		return Comparator.comparing((JsonObject b) -> day(str(b, "date"))).thenComparing(b -> b.get("slot").getAsInt());
	}

	/** The user's lessons to come, soonest first, with the credits left. */
	private JsonObject booked(JsonObject user) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject b : bookings)
			if (str(b, "login").equals(str(user, "login")))
				mine.add(b);
		mine.sort(byTime());
		JsonArray list = new JsonArray();
		for (JsonObject b : mine)
			list.add(lessonJson(b, false));
		JsonObject account = account(user);
		JsonObject counts = new JsonObject();
		counts.add("onetooneCredits", account.get("onetooneCredits"));
		counts.add("masterclassCredits", account.get("masterclassCredits"));
		JsonObject payload = new JsonObject();
		payload.addProperty("status", "success");
		payload.add("credits", counts);
		payload.add("data", list);
		JsonObject a = success();
		a.add("payload", payload);
		return a;
	}

	JsonObject bookedLessons(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		return user == null ? invalidSession() : booked(user);
	}

	/** annuler_cours_tel cancels a phone lesson, annuler_cours_collectif a group one; the credit comes back. */
	JsonObject cancel(Map<String, String> p, boolean phoneLesson) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		for (JsonObject b : bookings)
			if (b.get("idcours").getAsLong() == number(p.get("idcours")) && str(b, "login").equals(str(user, "login"))
					&& (b.get("type_id").getAsInt() == 1) == phoneLesson) {
				bookings.remove(b);
				addCredit(user, phoneLesson ? "onetooneCredits" : "masterclassCredits", 1);
				return booked(user);
			}
		return failure(1, "Unknown lesson.");
	}

	/** Changes the phone numbers the teacher calls for a booked lesson; only those sent change. */
	JsonObject phoneNumber(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		for (JsonObject b : bookings)
			if (b.get("idcours").getAsLong() == number(p.get("idcours")) && str(b, "login").equals(str(user, "login"))) {
				for (String key : new String[] {"country_code1", "phone", "country_code2", "other_phone"})
					if (p.containsKey(key))
						b.addProperty(key, p.get(key));
				return success();
			}
		return failure(1, "Unknown lesson.");
	}

	/** The user's past lessons, newest first; done = those with a report, waiting = those still without. */
	JsonObject reportedLessons(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject b : done)
			if (str(b, "login").equals(str(user, "login")))
				mine.add(b);
		mine.sort(byTime().reversed());
		JsonArray list = new JsonArray();
		int withReport = 0;
		for (JsonObject b : mine) {
			list.add(lessonJson(b, b.has("report")));
			withReport += b.has("report") ? 1 : 0;
		}
		JsonObject counts = new JsonObject();
		counts.addProperty("done", withReport);
		counts.addProperty("waiting", mine.size() - withReport);
		JsonObject payload = new JsonObject();
		payload.addProperty("status", "success");
		payload.add("lessons", counts);
		payload.add("data", list);
		JsonObject a = success();
		a.add("payload", payload);
		return a;
	}

	JsonObject lessonReport(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		for (JsonObject b : done) {
			if (b.get("idcours").getAsLong() != number(p.get("idcours")) || !str(b, "login").equals(str(user, "login")) || !b.has("report"))
				continue;
			JsonObject report = b.getAsJsonObject("report");
			JsonObject t = teacher(b.get("teacher").getAsLong());
			JsonObject teacher = new JsonObject();
			teacher.addProperty("firstname", str(t, "firstname"));
			teacher.addProperty("teacher_flag", "");
			teacher.addProperty("picture", "");
			teacher.add("id", t.get("id"));
			JsonObject lesson = new JsonObject();
			lesson.add("teacher", teacher);
			lesson.addProperty("background", str(report, "background"));
			lesson.add("today", report.get("today").deepCopy());
			lesson.addProperty("homework_text", str(report, "homework_text"));
			lesson.addProperty("date", str(b, "date"));
			lesson.add("slot", slotJson(b.get("slot").getAsInt(), 0));
			lesson.add("evaluation", report.get("evaluation").deepCopy());
			lesson.add("homework", report.get("homework").deepCopy());
			JsonArray program = new JsonArray();
			for (JsonElement e : report.getAsJsonArray("program")) {
				JsonObject step = e.getAsJsonObject().deepCopy();
				JsonObject course = new JsonObject();
				course.add("idcours", b.get("idcours"));
				course.addProperty("date", str(b, "date"));
				course.add("slot", slotJson(b.get("slot").getAsInt(), 0));
				step.add("cours", course);
				program.add(step);
			}
			lesson.add("program", program);
			JsonObject result = new JsonObject();
			result.add("idCours", b.get("idcours"));
			result.add("lesson", lesson);
			JsonObject a = success();
			a.add("data", result);
			return a;
		}
		return failure(1, "No report for this lesson.");
	}

	// endregion

	// region pages

	/**
	 * The lesson pages the app opens in its web views and file viewer, or null for another path:
	 * an activity sheet (mobile_as.cfm?thepathtofile=), a document of /pics/entreprises/activities/
	 * (both files of files/lessons), and the older web booking under /mobile/cours/ (phone) or
	 * /mobile/tablet/ (cours_etap1..3.cfm or cours.cfm, histo.cfm, rapports.cfm with ?sessionid=).
	 */
	MockResponse page(String path, Map<String, String> p) {
		if (path.endsWith("/activitysheets/mobile_as.cfm"))
			return file(p.getOrDefault("thepathtofile", "").trim());
		if (path.startsWith("/pics/entreprises/activities/"))
			return file(path.substring("/pics/entreprises/activities/".length()));
		if (!path.startsWith("/mobile/cours/") && !path.startsWith("/mobile/tablet/"))
			return null;
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return html("Session", "<p>" + StandInMethods.INVALID_SESSION + "</p>");
		String name = path.substring(path.lastIndexOf('/') + 1);
		String sid = "?sessionid=" + p.get("sessionid");
		switch (name) {
			case "cours.cfm":
			case "cours_etap1.cfm": {
				StringBuilder body = new StringBuilder("<p>Credits: " + account(user).get("onetooneCredits").getAsInt() + "</p><ul>");
				for (JsonObject t : teachers(user))
					for (LocalDate d = LocalDate.now(); d.isBefore(LocalDate.now().plusDays(7)); d = d.plusDays(1))
						for (int id = 1; id <= slots().size(); id++)
							if (free(t, d, id))
								body.append("<li><a href=\"cours_etap2.cfm").append(sid).append("&idprof=").append(t.get("id"))
										.append("&date=").append(DAY.format(d)).append("&slot=").append(id).append("\">")
										.append(DAY.format(d)).append(' ').append(slotJson(id, 2).get("label").getAsString())
										.append(" - ").append(str(t, "firstname")).append("</a></li>");
				return html("Book a lesson", body.append("</ul>").toString());
			}
			case "cours_etap2.cfm": {
				JsonObject t = teacher(number(p.getOrDefault("idprof", "")));
				if (!free(t, day(p.get("date")), number(p.getOrDefault("slot", ""))))
					return html("Book a lesson", "<p>This slot is no longer free.</p>");
				return html("Book a lesson", "<p>" + p.get("date") + " " + slotJson(number(p.get("slot")), 2).get("label").getAsString()
						+ " with " + str(t, "firstname") + "</p><p><a href=\"cours_etap3.cfm" + sid + "&idprof=" + t.get("id")
						+ "&date=" + p.get("date") + "&slot=" + p.get("slot") + "\">Book</a></p>");
			}
			case "cours_etap3.cfm": {
				Map<String, String> q = new HashMap<>(p);
				JsonObject pre = preBooking(q);
				if (!"success".equals(str(pre, "status")))
					return html("Book a lesson", "<p>" + str(pre, "message") + "</p>");
				q.put("idcours", str(pre, "idcours"));
				JsonObject booked = booking(q);
				if (!"success".equals(str(booked, "status")))
					return html("Book a lesson", "<p>" + str(booked, "message") + "</p>");
				return html("Book a lesson", "<p>Your lesson is booked.</p><p><a href=\"cours_new/histo.cfm" + sid + "\">My lessons</a></p>");
			}
			case "histo.cfm":
				return html("My lessons", lessonList(bookings, user));
			case "rapports.cfm":
				return html("Reports", lessonList(done, user));
			default:
				return new MockResponse().setResponseCode(404);
		}
	}

	private String lessonList(List<JsonObject> lessons, JsonObject user) {
		List<JsonObject> sorted = new ArrayList<>(lessons);
		sorted.sort(byTime());
		StringBuilder body = new StringBuilder("<ul>");
		for (JsonObject b : sorted)
			if (str(b, "login").equals(str(user, "login")))
				body.append("<li>").append(str(b, "date")).append(' ').append(slotJson(b.get("slot").getAsInt(), 0).get("label").getAsString())
						.append(" - ").append(str(teacher(b.get("teacher").getAsLong()), "firstname")).append("</li>");
		return body.append("</ul>").toString();
	}

	private static MockResponse html(String title, String body) {
		return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>\n");
	}

	/** A file of files/lessons by its relative path. */
	private MockResponse file(String name) {
		File file = new File(new File(data.dir, "files/lessons"), name);
		if (name.isEmpty() || name.contains("..") || !file.isFile())
			return new MockResponse().setResponseCode(404);
		try {
			String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".htm") ? "text/html; charset=utf-8" : "application/octet-stream";
			return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			return new MockResponse().setResponseCode(500);
		}
	}

	// endregion
}
