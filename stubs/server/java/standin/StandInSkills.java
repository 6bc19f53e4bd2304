/*
 * Stand-in for the app's backend server, which can't be had here: the answers of the skills
 * methods (real-beginner lessons, professional and business skills, golden rules), computed from
 * the request and the data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * getmvd / mvd_sendquiz (data/mvd.json: lessons by the newsfeedid of their news item, one page of
 * elements per sub, the questions' answers kept here and scored from what the app sends);
 * ps_gettopiclist / ps_getnewsfeedlist, bs_gettopiclist / bs_getnewsfeedlist, bsfaei_list /
 * bsfaei_detail and goldenRules (data/skills.json). Everything is for the user's taught language;
 * the rows of a topic are news items of news.json, so their subjects and counts are the feed's.
 */
final class StandInSkills {
	private final StandInData data;
	private final String baseUrl;
	/** The last answers sent for each lesson, by user id then lesson: what the app sent and the score. */
	private final Map<String, JsonObject> sentQuizzes = new HashMap<>();

	StandInSkills(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	// region real-beginner lessons

	/** One sub (page) of a lesson: its header and elements, without the answers of its questions. */
	JsonObject mvdSub(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject lesson = lesson(user, p.get("lesson"));
		if (lesson == null)
			return failure(1, "unknown lesson " + p.get("lesson"));
		JsonArray subs = lesson.getAsJsonArray("subs");
		int sub = number(p.get("sub"));
		if (sub < 1 || sub > subs.size())
			return failure(1, "lesson " + p.get("lesson") + " has no sub " + p.get("sub"));

		JsonArray elements = new JsonArray();
		for (JsonElement e : subs.get(sub - 1).getAsJsonArray()) {
			JsonObject element = e.getAsJsonObject().deepCopy();
			int type = element.get("typeelement").getAsInt();
			if (type == 7) {
				for (JsonElement q : element.getAsJsonArray("value"))
					q.getAsJsonObject().remove("answer");
			} else if (type == 2 || type == 3 || type == 8) {
				element.addProperty("value", link(str(element, "value")));
			}
			if (element.has("picture"))
				element.addProperty("picture", link(str(element, "picture")));
			elements.add(element);
		}
		JsonObject a = success();
		a.add("numlesson", lesson.get("numlesson"));
		a.addProperty("titrelesson", str(lesson, "titrelesson"));
		a.addProperty("introlesson", str(lesson, "introlesson"));
		a.addProperty("totsub", subs.size());
		a.addProperty("numsub", sub);
		a.add("elements", elements);
		return a;
	}

	/**
	 * Scores the answers to the questions of the lesson's last sub (its quiz page), in order: a
	 * choice question is answered with the 1-based place of the chosen answer, another with its
	 * text (quotes sent as "_|_"). Each result gives the right answer in the same form.
	 */
	JsonObject mvdSendQuiz(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject lesson = lesson(user, p.get("lesson"));
		if (lesson == null)
			return failure(1, "unknown lesson " + p.get("lesson"));
		JsonArray sent;
		try {
			sent = JsonParser.parseString(p.get("quizdata")).getAsJsonObject().getAsJsonArray("quizzdatauserresponses");
		} catch (RuntimeException e) {
			return failure(1, "quizdata is not readable");
		}

		JsonArray answers = new JsonArray();
		int index = 0, right = 0;
		JsonArray subs = lesson.getAsJsonArray("subs");
		for (JsonElement e : subs.get(subs.size() - 1).getAsJsonArray()) {
			JsonObject element = e.getAsJsonObject();
			if (element.get("typeelement").getAsInt() != 7)
				continue;
			for (JsonElement q : element.getAsJsonArray("value")) {
				JsonObject question = q.getAsJsonObject();
				String given = index < sent.size() ? sent.get(index).getAsString().replace("_|_", "\"").trim() : "";
				JsonArray choices = question.getAsJsonArray("listreponses");
				String expected;
				boolean correct;
				if (choices != null && choices.size() > 0) {
					int place = 0;
					for (int i = 0; i < choices.size(); i++)
						if (str(choices.get(i).getAsJsonObject(), "numreponse").equals(str(question, "answer")))
							place = i + 1;
					expected = Integer.toString(place);
					correct = expected.equals(given);
				} else {
					expected = str(question, "answer");
					correct = expected.equalsIgnoreCase(given);
				}
				JsonObject result = new JsonObject();
				result.addProperty("isCorrect", correct ? 1 : 0);
				result.addProperty("answer", expected);
				answers.add(result);
				right += correct ? 1 : 0;
				index++;
			}
		}
		if (sent.size() != index)
			return failure(1, "lesson " + p.get("lesson") + " has " + index + " questions, " + sent.size() + " answers sent");

		JsonObject kept = new JsonObject();
		kept.add("sent", sent);
		kept.addProperty("right", right);
		kept.addProperty("questions", index);
		sentQuizzes.put(str(user, "id") + "/" + str(lesson, "lesson"), kept);
		JsonObject a = success();
		a.add("answers", answers);
		return a;
	}

	private JsonObject lesson(JsonObject user, String id) {
		for (JsonElement e : data.mvd) {
			JsonObject lesson = e.getAsJsonObject();
			if (str(lesson, "lesson").equals(id) && str(lesson, "language").equalsIgnoreCase(str(user, "taught_language")))
				return lesson;
		}
		return null;
	}

	// endregion

	// region professional and business skills

	JsonObject psTopicList(Map<String, String> p) {
		return topicList(p, "professional");
	}

	JsonObject bsTopicList(Map<String, String> p) {
		return topicList(p, "business");
	}

	private JsonObject topicList(Map<String, String> p, String area) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject skills = data.skills.getAsJsonObject(area);
		JsonArray list = new JsonArray();
		for (JsonObject topic : topics(user, area)) {
			JsonObject out = new JsonObject();
			out.add("topicid", topic.get("topicid"));
			out.addProperty("title", str(topic, "title"));
			out.addProperty("subtitle", str(topic, "subtitle"));
			out.addProperty("topicicon", link(str(topic, "topicicon")));
			list.add(out);
		}
		JsonObject a = success();
		a.addProperty("introduction", str(skills, "introduction"));
		a.addProperty("introduction2", str(skills, "introduction2"));
		a.add("topiclist", list);
		return a;
	}

	/** A professional unit: its texts, the news items that open its presentation and objectives, and its rows. */
	JsonObject psNewsFeedList(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject topic = topic(user, "professional", p.get("topicid"));
		if (topic == null)
			return failure(1, "unknown topic " + p.get("topicid"));
		JsonObject a = success();
		a.add("topicid", topic.get("topicid"));
		a.addProperty("title", str(topic, "title"));
		for (String key : new String[] {"presentation_text", "objectives_text"})
			a.addProperty(key, str(topic, key));
		for (String key : new String[] {"summary_newsfeedid", "presentation_newsfeedid", "objectives_newsfeedid"})
			a.add(key, topic.get(key));
		a.add("newsfeed", rows(topic, false));
		return a;
	}

	/** A business topic in the older shape: its rows with their categories and its vocabulary sheets. */
	JsonObject bsNewsFeedList(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject topic = topic(user, "business", p.get("topicid"));
		if (topic == null)
			return failure(1, "unknown topic " + p.get("topicid"));
		JsonObject a = success();
		a.add("topicid", topic.get("topicid"));
		a.addProperty("title", str(topic, "title"));
		a.addProperty("subtitle", str(topic, "subtitle"));
		a.addProperty("topicintroduction", str(topic, "topicintroduction"));
		a.add("newsfeed", rows(topic, false));
		a.add("vocabulary", vocabulary(topic));
		return a;
	}

	/** The business topics with the number of their documents (rows and vocabulary sheets). */
	JsonObject bsfaeiList(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonObject topic : topics(user, "business")) {
			JsonObject out = new JsonObject();
			out.add("topicid", topic.get("topicid"));
			out.addProperty("title", str(topic, "title"));
			out.addProperty("name", str(topic, "name"));
			out.addProperty("subtitle", str(topic, "subtitle"));
			out.addProperty("topicicon", link(str(topic, "topicicon")));
			out.addProperty("nb", rows(topic, true).size() + topic.getAsJsonArray("vocabulary").size());
			list.add(out);
		}
		JsonObject a = success();
		a.addProperty("introduction", str(data.skills.getAsJsonObject("business"), "introduction"));
		a.add("topiclist", list);
		return a;
	}

	/** A business topic, asked for by its name (or its id): rows with their pages, and vocabulary sheets. */
	JsonObject bsfaeiDetail(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject topic = topic(user, "business", p.get("topicid"));
		if (topic == null)
			return failure(1, "unknown topic " + p.get("topicid"));
		JsonObject a = success();
		a.addProperty("topicintroduction", str(topic, "topicintroduction"));
		a.add("newsfeed", rows(topic, true));
		a.add("vocabulary", vocabulary(topic));
		return a;
	}

	private List<JsonObject> topics(JsonObject user, String area) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.skills.getAsJsonObject(area).getAsJsonArray("topics")) {
			if (str(e.getAsJsonObject(), "language").equalsIgnoreCase(str(user, "taught_language")))
				list.add(e.getAsJsonObject());
		}
		return list;
	}

	private JsonObject topic(JsonObject user, String area, String idOrName) {
		for (JsonObject topic : topics(user, area)) {
			if (str(topic, "topicid").equals(idOrName) || str(topic, "name").equals(idOrName))
				return topic;
		}
		return null;
	}

	/** The topic's rows: its news items as the feed has them now, with what the topic adds (and their pages when asked). */
	private JsonArray rows(JsonObject topic, boolean pages) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : topic.getAsJsonArray("items")) {
			JsonObject entry = e.getAsJsonObject();
			JsonObject item = newsItem(entry.get("newsfeedid").getAsLong());
			if (item == null)
				continue;
			JsonObject out = new JsonObject();
			out.add("newsfeedid", item.get("newsfeedid"));
			out.addProperty("contenttype", str(item, "contenttype"));
			out.addProperty("category", str(item, "category"));
			out.addProperty("subject", str(item, "subject"));
			out.addProperty("thumbnail", link(str(item, "thumbnail")));
			out.addProperty("difficultypicture", link(str(item, "difficultypicture")));
			out.addProperty("timetospendpicture", link(str(item, "timetospendpicture")));
			out.addProperty("showflagpicture", item.has("showflagpicture") && item.get("showflagpicture").getAsBoolean());
			out.addProperty("likescount", StandInNews.likes(item));
			out.addProperty("commentscount", item.has("commentscount") ? item.get("commentscount").getAsInt() : 0);
			out.add("newscontent", entry.get("newscontent"));
			out.addProperty("translated", str(entry, "translated"));
			out.add("validate", entry.get("validate"));
			out.addProperty("validateicon", str(entry, "validateicon"));
			if (pages)
				out.add("sub", entry.has("sub") ? entry.get("sub").deepCopy() : new JsonArray());
			rows.add(out);
		}
		return rows;
	}

	private JsonObject newsItem(long id) {
		for (JsonElement e : data.news) {
			if (e.getAsJsonObject().get("newsfeedid").getAsLong() == id)
				return e.getAsJsonObject();
		}
		return null;
	}

	private JsonArray vocabulary(JsonObject topic) {
		JsonArray list = new JsonArray();
		for (JsonElement e : topic.getAsJsonArray("vocabulary")) {
			JsonObject out = e.getAsJsonObject().deepCopy();
			out.addProperty("vocabularyicon", link(str(out, "vocabularyicon")));
			out.addProperty("vocabularyurl", link(str(out, "vocabularyurl")));
			list.add(out);
		}
		return list;
	}

	// endregion

	/** The golden rules of the user's taught language, their pictures made absolute. */
	JsonObject goldenRules(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray blocs = new JsonArray();
		for (JsonElement e : data.skills.getAsJsonArray("goldenRules")) {
			JsonObject rule = e.getAsJsonObject();
			if (!str(rule, "language").equalsIgnoreCase(str(user, "taught_language")))
				continue;
			JsonObject out = rule.deepCopy();
			out.remove("language");
			out.addProperty("icone", link(str(rule, "icone")));
			out.addProperty("image", link(str(rule, "image")));
			blocs.add(out);
		}
		JsonObject a = success();
		a.add("blocs", blocs);
		return a;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException | NullPointerException e) {
			return -1;
		}
	}

	/** A path of the data made absolute on this server; "" stays "". */
	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}
}
