/*
 * Stand-in for the app's backend server, which can't be had here: the answers to the web-service
 * methods the app calls, computed from the request and the data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

import static standin.StandInData.str;

/**
 * The answers to the `method`s of /webservice/api.cfc (and of the other RPC pages), in the shapes
 * the app's two parsers read: data/JsonDataHandler for DataProvider's calls, data/API/SevenAPI and
 * data/API/User for the others.
 *
 * Success is {"status":"success", ...}, which both parsers accept. Every failure is
 * {"status":"error","success":false,"message":m,"error":{"id":n,"message":m}}: JsonDataHandler
 * reads "message" into a ServiceError, SevenAPI reads "message" too; a closed or unknown session
 * has the message "invalid session" and error id 103, which both take for an invalid session.
 */
final class StandInMethods {
	static final String INVALID_SESSION = "invalid session";

	private final StandInData data;
	private final String baseUrl;
	private final String appVersion;
	private final StandInAttendances attendances;
	private final StandInForum forum;
	final StandInChat chat;
	private final StandInSkills skills;
	private final StandInLessons lessons;
	private final StandInPronunciation pronunciation;
	private final StandInNews news;
	private final StandInPlacement placement;
	private final StandInNewsItem newsItem;
	private final StandInCoaching coaching;
	private final StandInProgress progress;
	private final StandInVocabulary vocabulary;
	private final StandInGrammar grammar;
	private final StandInQuizzes quizzes;
	private final StandInVideoCall videoCall;

	StandInMethods(StandInData data, String baseUrl, String appVersion) {
		this.data = data;
		this.baseUrl = baseUrl;
		this.appVersion = appVersion;
		attendances = new StandInAttendances(data, baseUrl);
		forum = new StandInForum(data, baseUrl);
		chat = new StandInChat(data, baseUrl);
		skills = new StandInSkills(data, baseUrl);
		lessons = new StandInLessons(data);
		pronunciation = new StandInPronunciation(data, baseUrl);
		news = new StandInNews(data, baseUrl);
		placement = new StandInPlacement(data);
		newsItem = new StandInNewsItem(data, baseUrl);
		coaching = new StandInCoaching(data);
		progress = new StandInProgress(data, baseUrl, coaching);
		vocabulary = new StandInVocabulary(data, baseUrl);
		grammar = new StandInGrammar(data, baseUrl);
		quizzes = new StandInQuizzes(data, vocabulary, grammar);
		videoCall = new StandInVideoCall(data, baseUrl);
	}

	/** A JSON object, or a plain text page as a string. */
	JsonElement answer(Map<String, String> p) {
		String method = p.containsKey("method") ? p.get("method") : "";
		switch (method) {
			case "login": return login(p);
			case "GetUserRights": return userRights(p);
			case "gettranslation": return translation(p);
			case "logout": return logout(p);
			case "subscribe": return subscribe(p);
			case "forgotpassword": return forgotPassword(p);
			case "getmothertonguelist": return motherTongues();
			case "getcountrylist": return countries();
			case "newsfeedGet": return newsFeed(p);
			case "settimespent": return timeSpent(p);
			case "GetCurrentTime": return currentTime();
			case "setuserlastdate": return userLastDate(p);
			case "signaturesNotif": return signaturesNotif(p);
			case "hasMessages": return hasMessages(p);
			case "setToken": return setToken(p);
			case "signaturesGet": return attendances.signaturesGet(p);
			case "upload": return attendances.upload(p);
			case "signaturesGetSA": return attendances.signaturesGetSA(p);
			case "uploadSA": return attendances.uploadSA(p);
			case "signaturesHistory": return attendances.signaturesHistory(p);
			case "signaturesDelete": return attendances.signaturesDelete(p);
			case "getcommunautieslist": return forum.communities(p);
			case "setusercommunauties": return forum.setCommunities(p);
			case "getmessageslist": return forum.messages(p);
			case "searchMessage": return forum.search(p);
			case "getcommentslist": return forum.comments(p);
			case "getFavoriteContacts": return forum.favoriteContacts(p);
			case "postMessage": return forum.post(p);
			case "/webservice/fda_new/uploadAttachment.cfm": return forum.attachment(p);
			case "GetJDR": return chat.roleplay(p);
			case "/newsite/7schat/getlist.cfm": return chat.coachesOnline(p);
			case "tchat_getmessages": return chat.history(p);
			case "tchat_savemessage": return chat.save(p);
			case "getmvd": return skills.mvdSub(p);
			case "mvd_sendquiz": return skills.mvdSendQuiz(p);
			case "ps_gettopiclist": return skills.psTopicList(p);
			case "ps_getnewsfeedlist": return skills.psNewsFeedList(p);
			case "bs_gettopiclist": return skills.bsTopicList(p);
			case "bsfaei_list": return skills.bsfaeiList(p);
			case "bsfaei_detail": return skills.bsfaeiDetail(p);
			case "goldenRules": return skills.goldenRules(p);
			case "cours_tel_slots": return lessons.slots(p);
			case "cours_tel_teachers": return lessons.teachers(p);
			case "cours_tel_teacher": return lessons.teacher(p);
			case "cours_tel_themes": return lessons.themes(p);
			case "cours_tel_theme_subjects": return lessons.themeSubjects(p);
			case "getcountries": return lessons.countries(p);
			case "cours_tel_pre_booking": return lessons.preBooking(p);
			case "cours_tel_booking": return lessons.booking(p);
			case "cours_tel_booking_list": return lessons.bookingList(p);
			case "cours_tel_booked_lessons": return lessons.bookedLessons(p);
			case "annuler_cours_tel": return lessons.cancel(p, true);
			case "annuler_cours_collectif": return lessons.cancel(p, false);
			case "cours_tel_phonenumber": return lessons.phoneNumber(p);
			case "cours_tel_booked_lessons_reports": return lessons.reportedLessons(p);
			case "cours_tel_lesson_report": return lessons.lessonReport(p);
			case "prononciation2": return pronunciation.prononciation2(p);
			case "uploadSound": return pronunciation.uploadSound(p);
			case "getinterests": return news.interests(p);
			case "getmediatypelist": return news.mediaTypes(p);
			case "tm_getthemelist": return news.themes(p);
			case "tm_getnewsfeedlist": return news.themeFeed(p);
			case "tm_search": return news.themeSearch(p);
			case "addlike": return forum.knows(p.get("commentid")) ? forum.like(p) : news.like(p);
			case "getnewsfeedcomments": return news.comments(p);
			case "postComment": return news.postComment(p);
			case "addfavoris": return news.addFavorite(p);
			case "testAdaptatif": return placement.testAdaptatif(p);
			case "testAdaptatifResultats": return placement.testAdaptatifResultats(p);
			case "getevaluationtest": return placement.getEvaluationTest(p);
			case "sendevaluationtest": return placement.sendEvaluationTest(p);
			case "newsdetail": return newsItem.newsDetail(p);
			case "getbadges": return progress.badges(p);
			case "getprogresstimespent": return progress.progressTimeSpent(p);
			case "myprofile": return progress.myProfile(p);
			case "saveMyprofile": return progress.saveProfile(p);
			case "getFuseaux": return progress.fuseaux(p);
			case "avatar": return progress.avatar(p);
			case "getactivities": return coaching.activities(p);
			case "getCoachingQuizz": return coaching.questionnaire(p);
			case "postCoachingQuizz": return coaching.postQuestionnaire(p);
			case "getVocabularyCategoryList": return vocabulary.getVocabularyCategoryList(p);
			case "getVocabularyContent": return vocabulary.getVocabularyContent(p);
			case "getVocabularyTest": return vocabulary.getVocabularyTest(p);
			case "sv_getthemelist": return vocabulary.themes(p);
			case "sv_getcategorylist": return vocabulary.categories(p);
			case "sv_getnotelist": return vocabulary.notes(p);
			case "bs_getnewsfeedlist": return vocabulary.isNoteTopic(p) ? vocabulary.noteTopic(p) : skills.bsNewsFeedList(p);
			case "pv_getvocabularylist": return vocabulary.myList(p);
			case "pv_addword": return vocabulary.addWord(p);
			case "pv_update": return vocabulary.updateWord(p);
			case "pv_delete": return vocabulary.deleteWord(p);
			case "reversoGetWord": return vocabulary.translate(p);
			case "reversoGetSound": return vocabulary.sound(p);
			case "getGrammarMainLessonList": return grammar.getGrammarMainLessonList(p);
			case "getGrammarDetailedLessonList": return grammar.getGrammarDetailedLessonList(p);
			case "getGrammarQuizz": return grammar.getGrammarQuizz(p);
			case "getquiz": return "news".equals(p.get("typesource")) ? newsItem.getQuiz(p) : quizzes.getquiz(p);
			case "postquiz": return "news".equals(p.get("typesource")) ? newsItem.postQuiz(p) : quizzes.postquiz(p);
			case "GetChatContactsList": return videoCall.contactsList(p);
			case "GetOnLineChatContacts": return videoCall.onlineContacts(p);
			case "GetRolePlayText": return videoCall.rolePlayText(p);
			case "GetProfileInfo": return videoCall.profileInfo(p);
			case "IsContactFavoris": return videoCall.isFavourite(p);
			case "AddUserToFavoris": return videoCall.addFavourite(p);
			case "RemoveUserFromFavoris": return videoCall.removeFavourite(p);
			case "RegisterVoiceChatTime": return videoCall.registerVoiceChatTime(p);
			default: return failure(1, "unknown method " + method);
		}
	}

	// region account

	private JsonObject login(Map<String, String> p) {
		JsonObject user = data.userByLogin(p.get("username"));
		if (user == null || !str(user, "password").equals(p.get("password")))
			return failure(1, data.message(p.get("mothertongue"), "login_failed"));
		user.addProperty("userinfo", p.get("userinfo"));

		JsonObject a = success();
		a.addProperty("userid", user.get("id").getAsLong());
		a.addProperty("mysessionid", data.openSession(user));
		for (String key : new String[] {"mothertongue", "taught_language", "firstname", "lastname", "pseudo", "email",
				"phone_number", "phone2", "country_code2"})
			a.addProperty(key, str(user, key));
		a.add("evaluationtest", user.get("evaluationtest"));
		a.add("newsfeedcomment", user.get("newsfeedcomment"));
		a.add("switchCoursTel", user.get("switchCoursTel"));
		for (Map.Entry<String, JsonElement> flag : user.getAsJsonObject("flags").entrySet())
			a.add(flag.getKey(), flag.getValue());
		a.addProperty("avatar", link(str(user, "avatar")));
		a.addProperty("attendances", attendancesToSign(user));
		a.addProperty("ws_domaine", baseUrl);
		a.addProperty("android_version", appVersion);
		a.add("COMMENT_MAX_CAR", data.config.get("comment_max_car"));
		a.add("time_min", data.config.get("time_min"));
		a.add("time_max", data.config.get("time_max"));
		a.add("time_length", data.config.get("time_length"));
		JsonObject wsConfig = data.config.getAsJsonObject("ws");
		JsonObject ws = new JsonObject();
		ws.addProperty("url", baseUrl.replaceFirst("^http", "ws") + str(wsConfig, "path"));
		ws.addProperty("appName", str(wsConfig, "appName"));
		ws.add("channels", wsConfig.get("channels").deepCopy());
		a.add("ws", ws);
		a.add("difficulties", data.config.get("difficulties").deepCopy());
		return a;
	}

	/**
	 * "" when nothing is to be signed at login, else the kind of the first unsigned session due at
	 * login ("SA" or "SIM"); a session with "dueAtLogin": false only counts in signaturesNotif.
	 */
	private static String attendancesToSign(JsonObject user) {
		String kind = "";
		for (JsonElement e : user.getAsJsonArray("attendances")) {
			JsonObject session = e.getAsJsonObject();
			boolean due = !session.has("dueAtLogin") || session.get("dueAtLogin").getAsBoolean();
			if (due && !session.get("signed").getAsBoolean() && (kind.isEmpty() || str(session, "kind").equals("SA")))
				kind = str(session, "kind");
		}
		return kind;
	}

	/** Rights hold for the user's taught language only. */
	private JsonObject userRights(Map<String, String> p) {
		JsonObject user = data.userById(p.get("v_UserID"));
		if (user == null)
			return failure(1, data.message(null, "user_unknown"));
		JsonObject rights = user.getAsJsonObject("rights");
		boolean ownLanguage = str(user, "taught_language").equalsIgnoreCase(p.get("v_LE_7S"));
		JsonObject a = success();
		a.addProperty("hasTelLessons", ownLanguage && rights.get("hasTelLessons").getAsBoolean());
		a.addProperty("hasVoiceChat", ownLanguage && rights.get("hasVoiceChat").getAsBoolean());
		a.addProperty("VoiceChatAbonnID", ownLanguage ? str(rights, "VoiceChatAbonnID") : "");
		a.addProperty("CreditsVoiceDISPO", ownLanguage ? rights.get("CreditsVoiceDISPO").getAsInt() : 0);
		return a;
	}

	/** varname=all gives every text of the mother tongue, another varname only that one. */
	private JsonObject translation(Map<String, String> p) {
		if (p.containsKey("sessionid") && data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		String language = p.get("mothertongue");
		JsonObject texts = data.translations(language);
		if (texts == null)
			return failure(1, data.message(language, "no_translations"));
		String varname = p.containsKey("varname") ? p.get("varname") : "all";
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonElement> text : texts.entrySet()) {
			if (varname.equals("all") || varname.equals(text.getKey())) {
				JsonObject item = new JsonObject();
				item.addProperty("varname", text.getKey());
				item.addProperty("translation", text.getValue().getAsString());
				list.add(item);
			}
		}
		JsonObject a = success();
		a.add("list", list);
		return a;
	}

	private JsonObject logout(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		data.closeSession(p.get("sessionid"));
		return success();
	}

	/** A valid activation code and a free username create the account, which can then log in. */
	private JsonObject subscribe(Map<String, String> p) {
		String language = p.get("mothertongue");
		JsonObject code = data.code(p.get("code"));
		if (code == null)
			return failure(1, data.message(language, "code_invalid"));
		if (data.userByLogin(p.get("username")) != null)
			return failure(1, data.message(language, "login_taken"));

		JsonObject user = new JsonObject();
		user.addProperty("id", data.nextUserId());
		user.addProperty("login", p.get("username"));
		user.addProperty("password", p.get("password"));
		user.addProperty("firstname", p.containsKey("firstname") ? p.get("firstname") : "");
		user.addProperty("lastname", p.get("familyname"));
		user.addProperty("pseudo", p.get("username"));
		user.addProperty("email", p.get("email"));
		user.addProperty("phone_number", "");
		user.addProperty("phone2", "");
		user.addProperty("country_code2", "");
		user.addProperty("country", p.get("country"));
		user.addProperty("mothertongue", language);
		user.addProperty("taught_language", str(code, "taught_language"));
		user.addProperty("evaluationtest", 0);
		user.addProperty("avatar", "");
		user.addProperty("subscription", str(code, "subscription"));
		user.addProperty("newsfeedcomment", true);
		user.addProperty("switchCoursTel", true);
		user.add("flags", code.get("flags").deepCopy());
		user.add("rights", code.get("rights").deepCopy());
		user.add("attendances", new JsonArray());
		user.addProperty("coachMessages", 0);
		data.users.add(user);

		JsonObject a = success();
		a.add("userid", user.get("id"));
		a.addProperty("firstname", str(user, "firstname"));
		a.addProperty("familyname", str(user, "lastname"));
		a.addProperty("email", str(user, "email"));
		a.addProperty("subscription", str(user, "subscription"));
		return a;
	}

	private JsonObject forgotPassword(Map<String, String> p) {
		String language = p.get("mothertongue");
		JsonObject user = data.userByEmail(p.get("email"));
		if (user == null)
			return failure(1, data.message(language, "email_unknown"));
		JsonObject a = success();
		a.addProperty("message", data.message(language, "password_sent").replace("{email}", str(user, "email")));
		return a;
	}

	private JsonObject motherTongues() {
		JsonArray codes = new JsonArray(), names = new JsonArray(), countries = new JsonArray();
		for (JsonElement e : data.config.getAsJsonArray("languages")) {
			codes.add(str(e.getAsJsonObject(), "code"));
			names.add(str(e.getAsJsonObject(), "name"));
			countries.add(str(e.getAsJsonObject(), "country"));
		}
		JsonObject a = success();
		a.add("mothertongue", codes);
		a.add("mothertonguename", names);
		a.add("country", countries);
		return a;
	}

	private JsonObject countries() {
		JsonArray codes = new JsonArray(), names = new JsonArray();
		for (JsonElement e : data.config.getAsJsonArray("countries")) {
			codes.add(str(e.getAsJsonObject(), "code"));
			names.add(str(e.getAsJsonObject(), "name"));
		}
		JsonObject a = success();
		a.add("country", codes);
		a.add("countryname", names);
		return a;
	}

	// endregion

	// region main screen

	/**
	 * The items of the user's taught language, newest first; mvd=1 gives the real-beginner
	 * ("debutant") items only, otherwise they are left out. A search (isSearch=1) keeps the items
	 * that meet its criteria (title, interests, difficulty, media type, studied, limit): see
	 * StandInNews, which also counts the likes and comments sent during the run.
	 */
	private JsonObject newsFeed(Map<String, String> p) {
		return news.feed(p);
	}

	/** Page views and time spent: kept for the progress charts and badges (StandInProgress). */
	private JsonObject timeSpent(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		progress.record(user, p);
		return success();
	}

	/** Token times in seconds: valid from now for a day. */
	private JsonObject currentTime() {
		long now = System.currentTimeMillis() / 1000L;
		JsonObject a = success();
		a.addProperty("start_time", now);
		a.addProperty("expiry_time", now + 24 * 60 * 60);
		return a;
	}

	private JsonObject userLastDate(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		user.addProperty("lastdate", System.currentTimeMillis());
		return success();
	}

	/** cptToSign = the user's sessions still to sign (read by the main menu's attendance badge). */
	private JsonObject signaturesNotif(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		int toSign = 0;
		for (JsonElement e : user.getAsJsonArray("attendances")) {
			if (!e.getAsJsonObject().get("signed").getAsBoolean())
				toSign++;
		}
		JsonObject a = success();
		a.addProperty("cptToSign", toSign);
		return a;
	}

	/** hasMessages is 1 while the coach has unread messages for the user. */
	private JsonObject hasMessages(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject a = success();
		a.addProperty("hasMessages", user.get("coachMessages").getAsInt() > 0 ? 1 : 0);
		return a;
	}

	/** Keeps the push token of the device (sent with or without a session). */
	private JsonObject setToken(Map<String, String> p) {
		if (p.containsKey("sessionid") && data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject user = data.userById(p.get("userid"));
		if (user == null)
			return failure(1, data.message(null, "user_unknown"));
		JsonObject push = new JsonObject();
		for (String key : new String[] {"token", "device", "deviceName", "enabled"})
			push.addProperty(key, p.get(key));
		user.add("push", push);
		return success();
	}

	// endregion

	/** A page of this server that is no web-service method (see StandInLessons.page), else null. */
	MockResponse page(String path, Map<String, String> p) {
		return lessons.page(path, p);
	}

	/** A path of the data made absolute on this server; "" stays "". */
	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}

	static JsonObject success() {
		JsonObject a = new JsonObject();
		a.addProperty("status", "success");
		return a;
	}

	static JsonObject failure(int id, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("id", id);
		error.addProperty("message", message);
		JsonObject a = new JsonObject();
		a.addProperty("status", "error");
		a.addProperty("success", false);
		a.addProperty("message", message);
		a.add("error", error);
		return a;
	}

	static JsonObject invalidSession() {
		return failure(103, INVALID_SESSION);
	}
}
