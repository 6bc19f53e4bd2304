/*
 * Stand-in for the app's backend server, which can't be had here: the coaching programme of the
 * user's taught language and its questionnaire, with the answers the app posts kept for the run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * getactivities gives the programme of coaching.json for the user's taught language (an activity's
 * "{subject}" is the subject of the news item its task opens) and offers its questionnaire until
 * the user has answered it; getCoachingQuizz gives a questionnaire; postCoachingQuizz takes the
 * answers when every question has one (every row of a matrix) among the question's own answers.
 */
final class StandInCoaching {
	private final StandInData data;
	/** user id -> quizzid -> the answers posted (quizdata). */
	private final Map<String, Map<Long, JsonObject>> answers = new HashMap<>();

	StandInCoaching(StandInData data) {
		this.data = data;
	}

	/** How many questionnaires the user has answered in the run. */
	int answered(JsonObject user) {
		return answers.getOrDefault(str(user, "id"), new HashMap<>()).size();
	}

	private JsonObject questionnaire(long quizzid) {
		for (JsonElement e : data.coaching.getAsJsonArray("questionnaires"))
			if (e.getAsJsonObject().get("quizzid").getAsLong() == quizzid)
				return e.getAsJsonObject();
		return null;
	}

	private String subject(long newsfeedid) {
		for (JsonElement e : data.news)
			if (e.getAsJsonObject().get("newsfeedid").getAsLong() == newsfeedid)
				return str(e.getAsJsonObject(), "subject");
		return "";
	}

	JsonObject activities(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject programme = data.coaching.getAsJsonObject("programmes").getAsJsonObject(str(user, "taught_language"));
		JsonObject a = success();
		JsonArray groups = new JsonArray();
		if (programme == null) {
			a.add("groups", groups);
			return a;
		}
		long quizzid = programme.get("quizzid").getAsLong();
		JsonObject questionnaire = questionnaire(quizzid);
		if (questionnaire != null && !answers.getOrDefault(str(user, "id"), new HashMap<>()).containsKey(quizzid)) {
			JsonObject quizz = new JsonObject();
			quizz.addProperty("quizzid", quizzid);
			quizz.addProperty("quizzname", str(questionnaire, "name"));
			quizz.addProperty("quizzmessage", str(questionnaire, "message"));
			a.add("quizz", quizz);
		}
		for (JsonElement e : programme.getAsJsonArray("groups")) {
			JsonObject group = e.getAsJsonObject().deepCopy();
			group.addProperty("instructionfrom", str(programme, "coach"));
			for (JsonElement activity : group.getAsJsonArray("activities")) {
				JsonObject task = activity.getAsJsonObject().getAsJsonObject("task");
				String subject = task.has("id") ? subject(task.get("id").getAsLong()) : "";
				activity.getAsJsonObject().addProperty("ACT", str(activity.getAsJsonObject(), "ACT").replace("{subject}", subject));
			}
			groups.add(group);
		}
		a.add("groups", groups);
		a.add("otherMessages", programme.get("otherMessages").deepCopy());
		return a;
	}

	JsonObject questionnaire(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject questionnaire = questionnaire(parseId(p.get("quizzid")));
		if (questionnaire == null)
			return failure(1, "unknown questionnaire");
		JsonObject a = success();
		a.addProperty("intro", str(questionnaire, "intro"));
		a.add("chapters", questionnaire.get("chapters").deepCopy());
		return a;
	}

	/** quizdata: {"questionID": {"answers": [{reponseID | questionMatriceID+reponseID, ...}], "typeID": n}}. */
	JsonObject postQuestionnaire(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		long quizzid = parseId(p.get("quizzid"));
		JsonObject questionnaire = questionnaire(quizzid);
		if (questionnaire == null)
			return failure(1, "unknown questionnaire");
		JsonObject posted;
		try {
			posted = JsonParser.parseString(p.get("quizdata")).getAsJsonObject();
		} catch (RuntimeException e) {
			return failure(1, "quizdata is not readable");
		}
		for (JsonElement c : questionnaire.getAsJsonArray("chapters")) {
			for (JsonElement q : c.getAsJsonObject().getAsJsonArray("questions")) {
				JsonObject question = q.getAsJsonObject();
				JsonObject answer = posted.getAsJsonObject(str(question, "questionID"));
				if (answer == null || !answered(question, answer.getAsJsonArray("answers")))
					return failure(1, "Please answer the question: " + str(question, "question"));
			}
		}
		answers.computeIfAbsent(str(user, "id"), k -> new HashMap<>()).put(quizzid, posted);
		return success();
	}

	/** At least one answer of the question's own (for a matrix: one on every row). */
	private static boolean answered(JsonObject question, JsonArray posted) {
		if (posted == null || posted.size() == 0)
			return false;
		Set<String> ids = new HashSet<>();
		for (JsonElement e : question.getAsJsonArray("answers"))
			ids.add(str(e.getAsJsonObject(), "reponseID"));
		Set<String> rows = new HashSet<>();
		for (JsonElement e : posted) {
			if (!ids.contains(str(e.getAsJsonObject(), "reponseID")))
				return false;
			rows.add(str(e.getAsJsonObject(), "questionMatriceID"));
		}
		return !question.has("matrices") || rows.size() == question.getAsJsonArray("matrices").size();
	}

	private static long parseId(String id) {
		try {
			return Long.parseLong(id);
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
