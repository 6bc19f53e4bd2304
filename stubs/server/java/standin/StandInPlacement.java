/*
 * Stand-in for the app's backend server, which can't be had here: the placement tests after login,
 * the adaptive test and the evaluation test, scored and levelled from the answers the app sends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * The adaptive test (testAdaptatif, testAdaptatifResultats, read by data/API/SevenAPI) and the
 * evaluation test (getevaluationtest, sendevaluationtest, read by data/JsonDataHandler), from
 * data/placement.json. What a user has answered is kept on the user for the run ("adaptive",
 * "evaluation"), and a finished test sets the user's evaluationtest to 3, which the next login
 * answer carries.
 */
final class StandInPlacement {
	/** The evaluationtest value from which the app takes the test as done. */
	private static final int DONE = 3;

	private final StandInData data;

	StandInPlacement(StandInData data) {
		this.data = data;
	}

	private String text(JsonObject user, String key) {
		JsonObject texts = data.placement.getAsJsonObject("texts");
		String language = str(user, "mothertongue");
		return str(texts.getAsJsonObject(texts.has(language) ? language : "ENG"), key);
	}

	// region adaptive test

	/**
	 * Without results the test starts at the first section of the first part. With results (a
	 * JSON map: question id -> {type QCM, answerId} or {type MTC/LST, nbTry, nbOk}, plus partieID
	 * and sectionID) the section served last is scored; if its share of points reaches "pass"
	 * the next section of its part follows, otherwise the next part. After the last part the
	 * answer is "parties" (the parts done) and the user's test is done.
	 */
	JsonObject testAdaptatif(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject test = adaptiveTest(user);
		JsonArray parts = test.getAsJsonArray("parts");

		JsonObject state = user.has("adaptive") ? user.getAsJsonObject("adaptive") : null;
		if (!p.containsKey("results")) {
			state = new JsonObject();
			state.addProperty("part", 0);
			state.addProperty("section", 0);
			state.add("points", new JsonObject());
			state.addProperty("finished", false);
			state.add("sent", new JsonArray());
			user.add("adaptive", state);
			return section(parts, state);
		}
		JsonObject results = JsonParser.parseString(p.get("results")).getAsJsonObject();
		if (state == null || state.get("finished").getAsBoolean())
			return failure(1, text(user, "no_section"));
		JsonObject part = parts.get(state.get("part").getAsInt()).getAsJsonObject();
		JsonArray sections = part.getAsJsonArray("sections");
		JsonObject section = sections.get(state.get("section").getAsInt()).getAsJsonObject();
		if (!str(section, "sectionID").equals(str(results, "sectionID")))
			return failure(1, text(user, "no_section"));

		state.getAsJsonArray("sent").add(results);
		double points = 0;
		JsonArray questions = section.getAsJsonArray("questions");
		for (JsonElement e : questions)
			points += points(e.getAsJsonObject(), results.getAsJsonObject(str(e.getAsJsonObject(), "id")));
		JsonObject partPoints = state.getAsJsonObject("points");
		String partId = str(part, "partieID");
		partPoints.addProperty(partId, (partPoints.has(partId) ? partPoints.get(partId).getAsDouble() : 0) + points);

		int next = state.get("section").getAsInt() + 1;
		if (points / questions.size() >= test.get("pass").getAsDouble() && next < sections.size()) {
			state.addProperty("section", next);
			return section(parts, state);
		}
		int nextPart = state.get("part").getAsInt() + 1;
		if (nextPart < parts.size()) {
			state.addProperty("part", nextPart);
			state.addProperty("section", 0);
			return section(parts, state);
		}
		state.addProperty("finished", true);
		user.addProperty("evaluationtest", DONE);
		JsonArray done = new JsonArray();
		for (JsonElement e : parts)
			done.add(str(e.getAsJsonObject(), "partieID"));
		JsonObject a = success();
		a.add("parties", done);
		return a;
	}

	/** The taught language's adaptive test; the app also sends users without one here: English. */
	private JsonObject adaptiveTest(JsonObject user) {
		JsonObject tests = data.placement.getAsJsonObject("adaptive");
		String language = str(user, "taught_language").toUpperCase();
		return tests.getAsJsonObject(tests.has(language) ? language : "ENG");
	}

	/** The section the state points at, in the shape SevenAPI.readAdaptatif reads. */
	private static JsonObject section(JsonArray parts, JsonObject state) {
		JsonObject part = parts.get(state.get("part").getAsInt()).getAsJsonObject();
		JsonArray sections = part.getAsJsonArray("sections");
		int index = state.get("section").getAsInt();
		JsonObject section = sections.get(index).getAsJsonObject();
		int perPart = 0, before = 0;
		for (int i = 0; i < sections.size(); i++) {
			int n = sections.get(i).getAsJsonObject().getAsJsonArray("questions").size();
			perPart += n;
			if (i < index)
				before += n;
		}
		JsonArray questions = new JsonArray();
		for (JsonElement e : section.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("id", q.get("id"));
			out.add("exoType", q.get("exoType"));
			out.addProperty("question", str(q, "question"));
			out.addProperty("warning", str(q, "warning"));
			out.addProperty("find", str(q, "find"));
			out.addProperty("sound", "");
			if (q.has("reponseCorrect"))
				out.add("reponseCorrect", q.get("reponseCorrect"));
			if (q.has("nbTrue"))
				out.add("nbTrue", q.get("nbTrue"));
			JsonArray answers = new JsonArray();
			for (JsonElement ae : q.getAsJsonArray("answers")) {
				JsonObject answer = ae.getAsJsonObject();
				JsonObject o = new JsonObject();
				o.add("id", answer.get("id"));
				o.addProperty("question", str(answer, "question"));
				o.addProperty("reponse", str(answer, "reponse"));
				o.addProperty("isTrue", answer.has("isTrue") && answer.get("isTrue").getAsBoolean() ? 1 : 0);
				answers.add(o);
			}
			out.add("answers", answers);
			questions.add(out);
		}
		JsonObject a = success();
		a.add("questions", questions);
		a.addProperty("section", str(section, "section"));
		a.addProperty("partieID", str(part, "partieID"));
		a.addProperty("sectionID", str(section, "sectionID"));
		a.addProperty("cpt", before);
		a.addProperty("nbQuestionPerSection", perPart);
		return a;
	}

	/**
	 * One choice: 1 for the right answer. Match and pick: the share of right attempts (nbOk /
	 * nbTry). A question without an answer: 0.
	 */
	private static double points(JsonObject question, JsonObject answer) {
		if (answer == null)
			return 0;
		if (question.get("exoType").getAsInt() == 0)
			return answer.has("answerId") && answer.get("answerId").getAsLong() == question.get("reponseCorrect").getAsLong() ? 1 : 0;
		if (!answer.has("nbOk") || !answer.has("nbTry") || answer.get("nbTry").getAsInt() == 0)
			return 0;
		return answer.get("nbOk").getAsDouble() / answer.get("nbTry").getAsDouble();
	}

	/**
	 * The finished test's results: first the general level (the mean of the parts), then each
	 * part, on the scale "divided"; the equivalences are the levels row of the general level.
	 */
	JsonObject testAdaptatifResultats(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject state = user.has("adaptive") ? user.getAsJsonObject("adaptive") : null;
		if (state == null || !state.get("finished").getAsBoolean())
			return failure(1, text(user, "no_result"));
		JsonObject test = adaptiveTest(user);
		String language = str(user, "mothertongue");
		double divided = test.get("divided").getAsDouble();

		JsonArray partCompetences = new JsonArray();
		double sum = 0;
		JsonArray parts = test.getAsJsonArray("parts");
		for (JsonElement e : parts) {
			JsonObject part = e.getAsJsonObject();
			int questions = 0;
			for (JsonElement s : part.getAsJsonArray("sections"))
				questions += s.getAsJsonObject().getAsJsonArray("questions").size();
			JsonObject points = state.getAsJsonObject("points");
			double value = round(divided * (points.has(str(part, "partieID")) ? points.get(str(part, "partieID")).getAsDouble() : 0) / questions);
			sum += value;
			partCompetences.add(competence(translated(part.getAsJsonObject("title"), language), value, divided, str(part, "color")));
		}
		double level = round(sum / parts.size());

		JsonArray competences = new JsonArray();
		competences.add(competence(translated(test.getAsJsonObject("overall"), language), level, divided, str(test, "overallColor")));
		competences.addAll(partCompetences);

		JsonArray values = null;
		for (JsonElement e : test.getAsJsonArray("levels")) {
			if (level >= e.getAsJsonObject().get("min").getAsDouble())
				values = e.getAsJsonObject().getAsJsonArray("values");
		}
		JsonArray equivalence = new JsonArray();
		JsonArray scales = test.getAsJsonArray("scales");
		for (int i = 0; i < scales.size(); i++) {
			JsonObject scale = scales.get(i).getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("id", scale.get("id"));
			o.addProperty("src", "");
			o.addProperty("title", str(scale, "title"));
			o.addProperty("value", values.get(i).getAsString());
			equivalence.add(o);
		}

		JsonObject result = new JsonObject();
		result.add("competences", competences);
		result.add("equivalence", equivalence);
		result.addProperty("divided", (int) divided);
		JsonObject a = success();
		a.add("data", result);
		return a;
	}

	private static JsonObject competence(String title, double value, double divided, String color) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("value", value);
		o.addProperty("percent", round(100 * value / divided));
		o.addProperty("color", color);
		return o;
	}

	private static String translated(JsonObject texts, String language) {
		return str(texts, texts.has(language) ? language : "ENG");
	}

	private static double round(double value) {
		return Math.round(value * 10) / 10.0;
	}

	// endregion

	// region evaluation test

	/** The evaluation part after the user's parts done (evaluationtest), for the taught language. */
	JsonObject getEvaluationTest(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject test = data.placement.getAsJsonObject("evaluation").getAsJsonObject(str(user, "taught_language").toUpperCase());
		if (test == null)
			return failure(1, text(user, "no_test"));
		JsonArray parts = test.getAsJsonArray("parts");
		int done = Math.min(user.get("evaluationtest").getAsInt(), parts.size() - 1);
		int area = done + 1;
		JsonObject part = parts.get(done).getAsJsonObject();

		JsonArray quizz = new JsonArray();
		for (JsonElement e : part.getAsJsonArray("quizzdata")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("questionid", q.get("questionid"));
			out.addProperty("typeQuestion", area);
			out.addProperty("question", str(q, "question"));
			out.add("responses", q.get("responses"));
			out.add("responsesid", q.get("responsesid"));
			quizz.add(out);
		}
		JsonArray open = new JsonArray();
		for (JsonElement e : part.getAsJsonArray("questiondata")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("questionid", q.get("questionid"));
			out.addProperty("typeQuestion", area);
			out.addProperty("question", str(q, "question"));
			if (q.has("indice"))
				out.addProperty("indice", str(q, "indice"));
			open.add(out);
		}
		JsonObject a = success();
		a.add("quizzdata", quizz);
		a.add("questiondata", open);
		return a;
	}

	/**
	 * Scores the answers (JSONdata: userresponsesquizzdata [{questionid, userresponseid}],
	 * userresponsesquestiondata [{questionid, userresponse}], compared without case) against the
	 * part they belong to; the user's parts done become at least that part. The part that
	 * completes the test also gives the level, from all the answers the user sent in the run.
	 */
	JsonObject sendEvaluationTest(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject test = data.placement.getAsJsonObject("evaluation").getAsJsonObject(str(user, "taught_language").toUpperCase());
		if (test == null)
			return failure(1, text(user, "no_test"));
		JsonObject sent = JsonParser.parseString(p.containsKey("JSONdata") ? p.get("JSONdata") : "{}").getAsJsonObject();
		JsonArray choices = sent.has("userresponsesquizzdata") ? sent.getAsJsonArray("userresponsesquizzdata") : new JsonArray();
		JsonArray answers = sent.has("userresponsesquestiondata") ? sent.getAsJsonArray("userresponsesquestiondata") : new JsonArray();

		JsonArray parts = test.getAsJsonArray("parts");
		int partIndex = -1;
		JsonObject part = null;
		for (int i = 0; i < parts.size() && part == null; i++) {
			JsonObject candidate = parts.get(i).getAsJsonObject();
			for (JsonElement e : concat(choices, answers)) {
				if (find(candidate, str(e.getAsJsonObject(), "questionid")) != null) {
					partIndex = i;
					part = candidate;
					break;
				}
			}
		}
		if (part == null)
			return failure(1, text(user, "no_section"));

		int score = 0, total = 0;
		JsonArray choiceResults = new JsonArray();
		for (JsonElement e : part.getAsJsonArray("quizzdata")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject answer = answerFor(choices, str(q, "questionid"));
			String given = answer == null ? "" : choiceText(q, str(answer, "userresponseid"));
			String right = choiceText(q, str(q, "ok"));
			boolean correct = given.equals(right);
			choiceResults.add(result(partIndex + 1, q, right, given, correct));
			score += correct ? 1 : 0;
			total++;
		}
		JsonArray openResults = new JsonArray();
		for (JsonElement e : part.getAsJsonArray("questiondata")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject answer = answerFor(answers, str(q, "questionid"));
			String given = answer == null ? "" : str(answer, "userresponse").trim();
			boolean correct = false;
			for (JsonElement accepted : q.getAsJsonArray("accepted"))
				correct |= accepted.getAsString().equalsIgnoreCase(given);
			openResults.add(result(partIndex + 1, q, q.getAsJsonArray("accepted").get(0).getAsString(), given, correct));
			score += correct ? 1 : 0;
			total++;
		}

		JsonObject evaluation = user.has("evaluation") ? user.getAsJsonObject("evaluation") : new JsonObject();
		JsonObject partScore = new JsonObject();
		partScore.addProperty("score", score);
		partScore.addProperty("total", total);
		partScore.add("sent", sent);
		evaluation.add(Integer.toString(partIndex + 1), partScore);
		user.add("evaluation", evaluation);
		int before = user.get("evaluationtest").getAsInt();
		int done = Math.max(before, partIndex + 1);
		user.addProperty("evaluationtest", done);

		String scoreText = text(user, "score");
		if (before < DONE && done >= DONE) {
			int allScore = 0, allTotal = 0;
			for (Map.Entry<String, JsonElement> e : evaluation.entrySet()) {
				allScore += e.getValue().getAsJsonObject().get("score").getAsInt();
				allTotal += e.getValue().getAsJsonObject().get("total").getAsInt();
			}
			String level = "";
			for (JsonElement e : test.getAsJsonArray("levels")) {
				if ((double) allScore / allTotal >= e.getAsJsonObject().get("min").getAsDouble())
					level = str(e.getAsJsonObject(), "level");
			}
			user.addProperty("evaluationlevel", level);
			scoreText = text(user, "score_level").replace("{level}", level);
		}

		JsonObject a = success();
		a.add("userresponsesquizzdata", choiceResults);
		a.add("userresponsesquestiondata", openResults);
		a.addProperty("userresponsesscore", scoreText.replace("{score}", Integer.toString(score)).replace("{total}", Integer.toString(total)));
		a.addProperty("evaluationtest", done);
		return a;
	}

	private static JsonArray concat(JsonArray a, JsonArray b) {
		JsonArray all = new JsonArray();
		all.addAll(a);
		all.addAll(b);
		return all;
	}

	private static JsonObject find(JsonObject part, String questionId) {
		for (String kind : new String[] {"quizzdata", "questiondata"}) {
			for (JsonElement e : part.getAsJsonArray(kind)) {
				if (str(e.getAsJsonObject(), "questionid").equals(questionId))
					return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject answerFor(JsonArray answers, String questionId) {
		for (JsonElement e : answers) {
			if (str(e.getAsJsonObject(), "questionid").equals(questionId))
				return e.getAsJsonObject();
		}
		return null;
	}

	/** The text of a choice by its id ("" for none; the app sends ids as numbers, maybe 2.0). */
	private static String choiceText(JsonObject question, String id) {
		JsonArray ids = question.getAsJsonArray("responsesid");
		for (int i = 0; i < ids.size(); i++) {
			if (!id.isEmpty() && ids.get(i).getAsLong() == (long) Double.parseDouble(id))
				return question.getAsJsonArray("responses").get(i).getAsString();
		}
		return "";
	}

	private static JsonObject result(int area, JsonObject question, String right, String given, boolean correct) {
		JsonObject o = new JsonObject();
		o.addProperty("typeQuestion", area);
		o.addProperty("question", str(question, "question"));
		o.addProperty("responseok", right);
		o.addProperty("userresponse", given);
		o.addProperty("correct", correct ? 1 : 0);
		return o;
	}

	// endregion
}
