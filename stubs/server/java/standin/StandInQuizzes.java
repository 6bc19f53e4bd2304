/*
 * Stand-in for the app's backend server, which can't be had here: the quiz service of
 * /apiws/quiz.cfc (getquiz, postquiz) for the vocabulary, own-list and grammar quizzes, computed from
 * the request and the data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * getquiz builds the quiz of a source (typesource "vocabulary": a category page, sourceid the
 * category and pageid the page; "myvocabularylist": the user's own list, choixquest and nbquest;
 * "grammar": a main lesson) and keeps it for the user; postquiz scores the answers sent against the
 * quiz last given for that source and, when every question was answered, lets the area record it.
 *
 * Questions are kept as the app reads them: id, variant (choice or fill), step, question, clue,
 * soundfile (the link of a sound to hear, when there is one), "answer" (for a choice the right
 * option, for a fill the accepted texts) and "options". A source whose quiz has no question is
 * refused with the quiz's "empty" text.
 */
final class StandInQuizzes {
	private final StandInData data;
	private final StandInVocabulary vocabulary;
	private final StandInGrammar grammar;
	/** "user/typesource/sourceid" -> the quiz last given. */
	private final Map<String, JsonObject> given = new HashMap<>();

	StandInQuizzes(StandInData data, StandInVocabulary vocabulary, StandInGrammar grammar) {
		this.data = data;
		this.vocabulary = vocabulary;
		this.grammar = grammar;
	}

	JsonObject getquiz(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String type = p.containsKey("typesource") ? p.get("typesource") : "";
		String source = p.containsKey("sourceid") ? p.get("sourceid") : "0";
		JsonObject quiz;
		switch (type) {
			case "vocabulary":
				quiz = vocabulary.pageQuiz(source, p.get("pageid"));
				break;
			case "grammar":
				quiz = grammar.lessonQuiz(source);
				break;
			case "myvocabularylist":
				quiz = vocabulary.listQuiz(user, number(p.get("choixquest")), number(p.get("nbquest")));
				break;
			default:
				quiz = null;
				break;
		}
		if (quiz == null)
			return failure(1, "no quiz for " + type + " " + source);
		if (quiz.getAsJsonArray("questions").size() == 0)
			return failure(1, quiz.has("empty") ? str(quiz, "empty") : "no question for " + type + " " + source);
		given.put(key(user, type, source), quiz);

		JsonArray questions = new JsonArray();
		for (JsonElement e : quiz.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			for (String field : new String[] {"id", "variant", "step", "question", "clue", "soundfile"})
				if (q.has(field))
					out.add(field, q.get(field));
			JsonObject options = new JsonObject();
			options.add("answer", q.get("answer").deepCopy());
			if (q.has("options"))
				options.add("options", q.get("options").deepCopy());
			out.add("answerOptions", options);
			questions.add(out);
		}
		JsonObject list = new JsonObject();
		list.add("data", questions);
		JsonObject payload = new JsonObject();
		payload.addProperty("typesource", type);
		payload.addProperty("sourceid", number(source));
		payload.add("pageid", quiz.get("pageid"));
		payload.add("title", quiz.get("title"));
		payload.add("questions", list);
		JsonObject a = success();
		a.add("payload", payload);
		return a;
	}

	/**
	 * Scores the answers sent (useranswers: a JSON array of {step, variant, questionid, useranswer or
	 * useranswerid}): score "right/total" over the whole quiz, one result per answer, grouped by
	 * step. A post that answers every question completes the quiz.
	 */
	JsonObject postquiz(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String type = p.containsKey("typesource") ? p.get("typesource") : "";
		String source = p.containsKey("sourceid") ? p.get("sourceid") : "0";
		JsonObject quiz = given.get(key(user, type, source));
		if (quiz == null)
			return failure(1, "no quiz given for " + type + " " + source);
		JsonArray answers;
		try {
			answers = JsonParser.parseString(p.containsKey("useranswers") ? p.get("useranswers") : "").getAsJsonArray();
		} catch (RuntimeException e) {
			return failure(1, "useranswers is not a list");
		}

		JsonArray questions = quiz.getAsJsonArray("questions");
		Map<String, JsonArray> byStep = new LinkedHashMap<>();
		int right = 0;
		int answered = 0;
		for (JsonElement e : answers) {
			JsonObject answer = e.getAsJsonObject();
			JsonObject question = question(questions, str(answer, "questionid"));
			if (question == null)
				continue;
			answered++;
			JsonObject expected = question.getAsJsonArray("answer").get(0).getAsJsonObject();
			JsonObject result = new JsonObject();
			result.addProperty("variant", str(question, "variant"));
			result.add("questionid", question.get("id"));
			boolean correct;
			if (str(question, "variant").equals("fill")) {
				String typed = str(answer, "useranswer").trim();
				correct = false;
				for (JsonElement accepted : question.getAsJsonArray("answer"))
					correct |= str(accepted.getAsJsonObject(), "value").equalsIgnoreCase(typed);
				result.addProperty("useranswer", typed);
				result.add("correctanswer", question.get("answer").deepCopy());
			} else {
				JsonObject chosen = option(question, str(answer, "useranswerid"));
				correct = chosen != null && str(chosen, "id").equals(str(expected, "id"));
				result.add("useranswer", chosen != null ? chosen : new JsonObject());
				result.add("correctanswer", expected.deepCopy());
			}
			result.addProperty("iscorrect", correct ? 1 : 0);
			if (correct)
				right++;
			byStep.computeIfAbsent(str(question, "step"), k -> new JsonArray()).add(result);
		}
		boolean complete = answered == questions.size();
		if (complete && type.equals("vocabulary"))
			vocabulary.pageQuizDone(user, source, quiz.get("pageid").getAsInt(), right, questions.size());
		if (complete && type.equals("grammar"))
			grammar.lessonQuizDone(user, String.valueOf(number(source)), right, questions.size());

		JsonArray steps = new JsonArray();
		for (Map.Entry<String, JsonArray> step : byStep.entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("step", step.getKey());
			item.add("result", step.getValue());
			steps.add(item);
		}
		JsonObject payload = new JsonObject();
		payload.addProperty("typesource", type);
		payload.addProperty("sourceid", number(source));
		payload.add("pageid", quiz.get("pageid"));
		payload.addProperty("totaltocomplete", questions.size());
		payload.addProperty("score", right + "/" + questions.size());
		payload.addProperty("iscomplete", complete);
		payload.add("data", steps);
		JsonObject a = success();
		a.add("payload", payload);
		return a;
	}

	private static JsonObject question(JsonArray questions, String id) {
		for (JsonElement e : questions) {
			if (str(e.getAsJsonObject(), "id").equals(id))
				return e.getAsJsonObject();
		}
		return null;
	}

	private static JsonObject option(JsonObject question, String id) {
		if (!question.has("options"))
			return null;
		for (JsonElement e : question.getAsJsonArray("options")) {
			if (str(e.getAsJsonObject(), "id").equals(id))
				return e.getAsJsonObject().deepCopy();
		}
		return null;
	}

	private static String key(JsonObject user, String type, String source) {
		return str(user, "id") + "/" + type + "/" + number(source);
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
