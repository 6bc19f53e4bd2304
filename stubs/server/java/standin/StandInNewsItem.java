/*
 * Stand-in for the app's backend server, which can't be had here: reading a news item (its details
 * and pages, and its quiz scored from the answers the app sends).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * newsdetail (DataProvider, JsonDataHandler.readNewsItemDetails) and the news quiz of
 * /apiws/quiz.cfc: getquiz and postquiz with typesource "news" (SevenAPI readQuizz and
 * readQuizzResult). The data is stubs/server/data/news-details.json; the answers sent are kept per
 * user and item for the run, and the score counts the kept answers that match the right ones.
 */
final class StandInNewsItem {
	private final StandInData data;
	private final String baseUrl;
	/** "userid/newsfeedid" -> question id -> the answer id the user gave. */
	private final Map<String, Map<Integer, Integer>> answers = new HashMap<>();

	StandInNewsItem(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	/** The item's media, subtitles, guidance and points of study; pge >= 1 picks a page of a paged item. */
	JsonObject newsDetail(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject item = details(p.get("newsfeedid"));
		if (item == null)
			return failure(1, "No details for this news item.");
		JsonObject media = item;
		int page = parse(p.get("pge"));
		if (page >= 1 && item.has("pages")) {
			JsonArray pages = item.getAsJsonArray("pages");
			media = pages.get(Math.min(page, pages.size()) - 1).getAsJsonObject();
		}

		JsonObject a = success();
		a.add("newsfeedid", item.get("newsfeedid"));
		a.addProperty("mediaurl", link(str(media, "media")));
		a.addProperty("srtfile", link(str(media, "srt")));
		a.addProperty("guidanceurl", link(str(item, "guidance")));
		a.addProperty("pointsstudiedurl", link(str(item, "pointsstudied")));
		a.addProperty("flat", link(str(item, "flat")));
		JsonArray grammar = new JsonArray();
		for (JsonElement e : item.getAsJsonArray("grammar")) {
			JsonObject g = new JsonObject();
			g.add("grammardetailid", e.getAsJsonObject().get("id"));
			JsonArray urls = new JsonArray();
			for (JsonElement url : e.getAsJsonObject().getAsJsonArray("urls"))
				urls.add(link(url.getAsString()));
			g.add("grammarurl", urls);
			grammar.add(g);
		}
		a.add("grammardata", grammar);
		JsonArray vocabulary = new JsonArray();
		for (JsonElement e : item.getAsJsonArray("vocabulary")) {
			JsonObject v = new JsonObject();
			v.add("vocabularydetailid", e.getAsJsonObject().get("id"));
			v.addProperty("vocabularyurl", link(str(e.getAsJsonObject(), "url")));
			v.addProperty("words", str(e.getAsJsonObject(), "word"));
			v.addProperty("vocabularytraduction_fr", str(e.getAsJsonObject(), "translation"));
			vocabulary.add(v);
		}
		a.add("vocabularydata", vocabulary);
		JsonArray quiz = new JsonArray();
		for (JsonElement e : item.getAsJsonArray("quiz")) {
			JsonObject question = e.getAsJsonObject();
			JsonObject q = new JsonObject();
			q.add("questionid", question.get("id"));
			q.addProperty("typeQuestion", area(str(question, "step")));
			q.addProperty("question", str(question, "question"));
			JsonArray ids = new JsonArray(), texts = new JsonArray();
			for (JsonElement answer : question.getAsJsonArray("answers")) {
				ids.add(answer.getAsJsonObject().get("id"));
				texts.add(str(answer.getAsJsonObject(), "value"));
			}
			q.add("responsesid", ids);
			q.add("responses", texts);
			q.add("responseokid", question.get("correct"));
			quiz.add(q);
		}
		a.add("quizzdata", quiz);
		return a;
	}

	/** The quiz of a news item (typesource news, sourceid = newsfeedid) with its choice questions. */
	JsonObject getQuiz(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject item = "news".equals(p.get("typesource")) ? details(p.get("sourceid")) : null;
		if (item == null)
			return failure(1, "No quiz for this source.");
		JsonArray questions = new JsonArray();
		for (JsonElement e : item.getAsJsonArray("quiz")) {
			JsonObject question = e.getAsJsonObject();
			JsonObject q = new JsonObject();
			q.addProperty("variant", "choice");
			q.add("id", question.get("id"));
			q.addProperty("step", str(question, "step"));
			q.addProperty("question", str(question, "question"));
			// The app shows the options and marks the first "answer" as the right one.
			JsonArray right = new JsonArray();
			right.add(answer(question, question.get("correct").getAsInt()));
			JsonObject options = new JsonObject();
			options.add("answer", right);
			options.add("options", question.getAsJsonArray("answers").deepCopy());
			q.add("answerOptions", options);
			questions.add(q);
		}
		JsonObject payload = new JsonObject();
		payload.addProperty("typesource", "news");
		payload.add("sourceid", item.get("newsfeedid"));
		payload.addProperty("pageid", 0);
		payload.addProperty("title", str(item, "title"));
		JsonObject list = new JsonObject();
		list.add("data", questions);
		payload.add("questions", list);
		JsonObject a = success();
		a.add("payload", payload);
		return a;
	}

	/**
	 * Keeps the answers sent (useranswers: [{step, variant, questionid, useranswerid}]) and scores
	 * all the answers kept for the item: score "right/questions", with the result of each question
	 * by step.
	 */
	JsonObject postQuiz(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject item = "news".equals(p.get("typesource")) ? details(p.get("sourceid")) : null;
		if (item == null || !p.containsKey("useranswers"))
			return failure(1, "No quiz for this source.");
		Map<Integer, Integer> given = answers.computeIfAbsent(str(user, "id") + "/" + str(item, "newsfeedid"), k -> new HashMap<>());
		for (JsonElement e : JsonParser.parseString(p.get("useranswers")).getAsJsonArray()) {
			JsonObject answer = e.getAsJsonObject();
			given.put(answer.get("questionid").getAsInt(), answer.get("useranswerid").getAsInt());
		}

		JsonObject steps = new JsonObject();
		int right = 0, total = 0;
		for (JsonElement e : item.getAsJsonArray("quiz")) {
			JsonObject question = e.getAsJsonObject();
			total++;
			Integer answerId = given.get(question.get("id").getAsInt());
			if (answerId == null)
				continue;
			boolean correct = answerId == question.get("correct").getAsInt();
			if (correct)
				right++;
			JsonObject result = new JsonObject();
			result.addProperty("variant", "choice");
			result.addProperty("iscorrect", correct ? 1 : 0);
			result.add("useranswer", answer(question, answerId));
			result.add("correctanswer", answer(question, question.get("correct").getAsInt()));
			String step = str(question, "step");
			if (!steps.has(step))
				steps.add(step, new JsonArray());
			steps.getAsJsonArray(step).add(result);
		}
		JsonArray byStep = new JsonArray();
		for (Map.Entry<String, JsonElement> step : steps.entrySet()) {
			JsonObject s = new JsonObject();
			s.addProperty("step", step.getKey());
			s.add("result", step.getValue());
			byStep.add(s);
		}
		JsonObject payload = new JsonObject();
		payload.addProperty("typesource", "news");
		payload.add("sourceid", item.get("newsfeedid"));
		payload.addProperty("pageid", 0);
		payload.addProperty("totaltocomplete", total);
		payload.addProperty("score", right + "/" + total);
		payload.addProperty("iscomplete", given.size() >= total);
		payload.add("data", byStep);
		JsonObject a = success();
		a.add("payload", payload);
		return a;
	}

	private static JsonObject answer(JsonObject question, int id) {
		for (JsonElement e : question.getAsJsonArray("answers")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject().deepCopy();
		}
		JsonObject none = new JsonObject();
		none.addProperty("id", id);
		none.addProperty("value", "");
		return none;
	}

	/** typeQuestion of JsonDataHandler: 1 vocabulary, 2 grammar, 3 comprehension. */
	private static int area(String step) {
		return step.equals("vocabulary") ? 1 : step.equals("grammar") ? 2 : 3;
	}

	private JsonObject details(String newsfeedid) {
		for (JsonElement e : data.newsDetails) {
			if (str(e.getAsJsonObject(), "newsfeedid").equals(newsfeedid))
				return e.getAsJsonObject();
		}
		return null;
	}

	private static int parse(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException | NullPointerException e) {
			return -1;
		}
	}

	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}
}
