/*
 * Stand-in for the app's backend server, which can't be had here: the grammar methods (main
 * lessons, detailed lessons, the lesson quizzes), computed from the request and the data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * The answers of the grammar methods, from data/grammar.json. The lessons whose quiz each user
 * passed are kept for the run.
 */
final class StandInGrammar {
	private final StandInData data;
	private final String baseUrl;
	private final JsonObject grammar;
	/** User id -> ids of the main lessons whose quiz was passed. */
	private final Map<String, Set<String>> validLessons = new HashMap<>();

	StandInGrammar(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
		this.grammar = data.grammar;
	}

	/** The page texts and the main lessons, valid as the user's quizzes left them. */
	JsonObject getGrammarMainLessonList(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		Set<String> valid = validLessons(user);
		JsonObject a = success();
		for (Map.Entry<String, JsonElement> text : grammar.getAsJsonObject("texts").entrySet())
			a.addProperty(text.getKey(), text.getKey().endsWith("icon") ? link(text.getValue().getAsString()) : text.getValue().getAsString());
		JsonArray lessons = new JsonArray();
		for (JsonElement e : grammar.getAsJsonArray("lessons")) {
			JsonObject lesson = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("mainlessonid", lesson.get("mainlessonid"));
			out.addProperty("mainlessontitle", str(lesson, "mainlessontitle"));
			out.addProperty("mainlessonicon", link(str(lesson, "mainlessonicon")));
			out.addProperty("mainlessonurl", link(str(lesson, "mainlessonurl")));
			out.addProperty("mainlessonvalid", valid.contains(str(lesson, "mainlessonid")));
			out.addProperty("newsfeedid", 0);
			out.addProperty("contenttype", "");
			lessons.add(out);
		}
		a.add("mainLesson", lessons);
		return a;
	}

	JsonObject getGrammarDetailedLessonList(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject lesson = lesson(p.get("mainlessonid"));
		if (lesson == null)
			return failure(1, message("lesson_unknown"));
		JsonArray list = new JsonArray();
		for (JsonElement e : lesson.getAsJsonArray("detailed")) {
			JsonObject detailed = e.getAsJsonObject().deepCopy();
			detailed.addProperty("detailedlessonicon", link(str(detailed, "detailedlessonicon")));
			detailed.addProperty("detailedlessonurl", link(str(detailed, "detailedlessonurl")));
			list.add(detailed);
		}
		JsonObject a = success();
		a.add("detailedlesson", list);
		return a;
	}

	/**
	 * The lesson's quiz in the lesson screen's own shape (quizzdata: choices with the right answer
	 * id; questiondata: written questions with their answer); the screen offers the quiz once it
	 * has it.
	 */
	JsonObject getGrammarQuizz(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject lesson = lesson(p.get("mainlessonid"));
		if (lesson == null)
			return failure(1, message("lesson_unknown"));
		JsonArray choices = new JsonArray();
		JsonArray written = new JsonArray();
		for (JsonElement e : lesson.getAsJsonObject("quiz").getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("questionid", q.get("id"));
			out.addProperty("typeQuestion", 1);
			out.addProperty("question", str(q, "question"));
			if (str(q, "variant").equals("choice")) {
				JsonArray ids = new JsonArray();
				for (int i = 1; i <= q.getAsJsonArray("options").size(); i++)
					ids.add(i);
				out.add("responses", q.get("options").deepCopy());
				out.add("responsesid", ids);
				out.add("responseokid", q.get("right"));
				choices.add(out);
			} else {
				out.addProperty("indice", str(q, "clue"));
				out.add("responseok", q.getAsJsonArray("answers").get(0));
				written.add(out);
			}
		}
		JsonObject a = success();
		a.add("quizzdata", choices);
		a.add("questiondata", written);
		return a;
	}

	/** The quiz of a main lesson for getquiz, in StandInQuizzes' shape; null for an unknown lesson. */
	JsonObject lessonQuiz(String lessonId) {
		JsonObject lesson = lesson(lessonId);
		if (lesson == null)
			return null;
		JsonObject data = lesson.getAsJsonObject("quiz");
		JsonArray questions = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject question = new JsonObject();
			question.add("id", q.get("id"));
			question.addProperty("variant", str(q, "variant"));
			question.addProperty("step", "grammar");
			question.addProperty("question", str(q, "question"));
			if (q.has("sound"))
				question.addProperty("soundfile", link(str(q, "sound")));
			JsonArray answer = new JsonArray();
			if (str(q, "variant").equals("choice")) {
				question.addProperty("clue", "");
				JsonArray options = new JsonArray();
				int id = 1;
				for (JsonElement o : q.getAsJsonArray("options"))
					options.add(StandInVocabulary.answer(id++, o.getAsString()));
				answer.add(options.get(q.get("right").getAsInt() - 1).deepCopy());
				question.add("options", options);
			} else {
				question.addProperty("clue", str(q, "clue"));
				int id = 1;
				for (JsonElement a : q.getAsJsonArray("answers"))
					answer.add(StandInVocabulary.answer(id++, a.getAsString()));
			}
			question.add("answer", answer);
			questions.add(question);
		}
		JsonObject quiz = new JsonObject();
		quiz.addProperty("title", str(data, "title"));
		quiz.addProperty("pageid", 0);
		quiz.addProperty("empty", message("no_quiz"));
		quiz.add("questions", questions);
		return quiz;
	}

	/** A lesson counts as valid once a complete quiz of it reaches the pass mark. */
	void lessonQuizDone(JsonObject user, String lessonId, int right, int total) {
		if (total > 0 && right >= grammar.get("passmark").getAsDouble() * total)
			validLessons(user).add(lessonId);
	}

	private Set<String> validLessons(JsonObject user) {
		return validLessons.computeIfAbsent(str(user, "id"), k -> new HashSet<>());
	}

	private JsonObject lesson(String id) {
		for (JsonElement e : grammar.getAsJsonArray("lessons")) {
			if (str(e.getAsJsonObject(), "mainlessonid").equals(id))
				return e.getAsJsonObject();
		}
		return null;
	}

	private String message(String key) {
		return str(grammar.getAsJsonObject("messages"), key);
	}

	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}
}
