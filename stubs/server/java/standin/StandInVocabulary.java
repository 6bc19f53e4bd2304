/*
 * Stand-in for the app's backend server, which can't be had here: the vocabulary methods (category
 * lists and their pages of words, specialised vocabulary, the user's own list, translations) and
 * the vocabulary quizzes, computed from the request and the data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * The answers of the vocabulary methods, from data/vocabulary.json. What the user does is kept for
 * the run: the pages whose quiz they passed and their own word list (first copied from the data).
 */
final class StandInVocabulary {
	private final StandInData data;
	private final String baseUrl;
	private final JsonObject vocabulary;
	/** User id -> "category/page" of the pages whose quiz was passed. */
	private final Map<String, Set<String>> validPages = new HashMap<>();
	/** User id -> their own list, oldest first. */
	private final Map<String, JsonArray> lists = new HashMap<>();
	private long nextWordId = 1000;

	StandInVocabulary(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
		this.vocabulary = data.vocabulary;
	}

	// region category lists

	/** The page texts, the groups and each category with its pages, valid as the user's quizzes left them. */
	JsonObject getVocabularyCategoryList(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		Set<String> valid = validPages(user);
		JsonObject a = success();
		for (Map.Entry<String, JsonElement> text : vocabulary.getAsJsonObject("texts").entrySet())
			a.addProperty(text.getKey(), text.getKey().endsWith("icon") ? link(text.getValue().getAsString()) : text.getValue().getAsString());
		a.add("grouplist", vocabulary.get("groups").deepCopy());
		JsonArray categories = new JsonArray();
		for (JsonElement e : vocabulary.getAsJsonArray("categories")) {
			JsonObject category = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("categoryid", category.get("categoryid"));
			out.addProperty("categorytitle", str(category, "categorytitle"));
			out.addProperty("categoryicon", link(str(category, "categoryicon")));
			out.add("categorygroup", category.get("categorygroup"));
			JsonArray pages = new JsonArray();
			boolean allValid = true;
			for (JsonElement pe : category.getAsJsonArray("pages")) {
				JsonObject page = pe.getAsJsonObject();
				boolean pageValid = valid.contains(str(category, "categoryid") + "/" + str(page, "number"));
				allValid &= pageValid;
				JsonObject outPage = new JsonObject();
				outPage.add("number", page.get("number"));
				outPage.addProperty("valid", String.valueOf(pageValid));
				pages.add(outPage);
			}
			out.addProperty("categoryvalid", String.valueOf(allValid));
			out.add("categorypages", pages);
			categories.add(out);
		}
		a.add("categorylist", categories);
		return a;
	}

	/** The words of one page of a category, with their sounds as links on this server. */
	JsonObject getVocabularyContent(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject category = category(p.get("categoryid"));
		JsonObject page = category == null ? null : page(category, p.get("categorypage"));
		if (page == null)
			return failure(1, message("vocabulary_page_unknown"));
		JsonArray list = new JsonArray();
		int order = 1;
		for (JsonElement e : page.getAsJsonArray("words")) {
			JsonObject word = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("vocabularyid", word.get("vocabularyid"));
			out.addProperty("categorytitle", str(category, "categorytitle"));
			out.addProperty("subtitle", str(page, "subtitle"));
			out.addProperty("order", String.valueOf(order++));
			out.addProperty("word", str(word, "word"));
			out.addProperty("sound", link(str(word, "sound")));
			out.addProperty("image", link(str(word, "image")));
			out.add("content", word.get("content").deepCopy());
			list.add(out);
		}
		JsonObject a = success();
		a.add("vocabularyList", list);
		return a;
	}

	/**
	 * The written test of a page in the older shape (one question per word: its translation, with
	 * its first letter as clue and the word as answer), which the page screen asks after each load.
	 */
	JsonObject getVocabularyTest(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject category = category(p.get("categoryid"));
		JsonObject page = category == null ? null : page(category, p.get("categorypage"));
		if (page == null)
			return failure(1, message("vocabulary_page_unknown"));
		JsonArray list = new JsonArray();
		StringBuilder all = new StringBuilder();
		for (JsonElement e : page.getAsJsonArray("words")) {
			JsonObject word = e.getAsJsonObject();
			String text = str(word, "word");
			JsonObject out = new JsonObject();
			out.add("vocabularyid", word.get("vocabularyid"));
			out.addProperty("question", translation(word));
			out.addProperty("categorytitle", str(category, "categorytitle"));
			out.addProperty("indice", text.isEmpty() ? "" : text.substring(0, 1));
			out.addProperty("response", text);
			out.addProperty("image", link(str(word, "image")));
			list.add(out);
			all.append(all.length() > 0 ? " - " : "").append(text);
		}
		JsonObject a = success();
		a.addProperty("allresponses", all.toString());
		a.addProperty("allresponsesintro", str(vocabulary.getAsJsonObject("quiz"), "test_intro"));
		a.add("vocabularyTestList", list);
		return a;
	}

	// endregion

	// region quizzes (built and scored by StandInQuizzes)

	/**
	 * The quiz of a category page: one choice question per word, "which word means <its
	 * translation>", the page's words as options. Null when there is no such page.
	 */
	JsonObject pageQuiz(String categoryId, String pageNumber) {
		JsonObject category = category(categoryId);
		JsonObject page = category == null ? null : page(category, pageNumber);
		if (page == null)
			return null;
		JsonObject texts = vocabulary.getAsJsonObject("quiz");
		JsonArray options = new JsonArray();
		int optionId = 1;
		for (JsonElement e : page.getAsJsonArray("words"))
			options.add(answer(optionId++, str(e.getAsJsonObject(), "word")));
		JsonArray questions = new JsonArray();
		int index = 0;
		for (JsonElement e : page.getAsJsonArray("words")) {
			JsonObject word = e.getAsJsonObject();
			JsonObject question = new JsonObject();
			question.add("id", word.get("vocabularyid"));
			question.addProperty("variant", "choice");
			question.addProperty("step", "vocabulary");
			question.addProperty("question", str(texts, "vocabulary_question").replace("{translation}", translation(word)));
			JsonArray answer = new JsonArray();
			answer.add(options.get(index++).deepCopy());
			question.add("answer", answer);
			question.add("options", options.deepCopy());
			questions.add(question);
		}
		JsonObject quiz = new JsonObject();
		quiz.addProperty("title", str(texts, "vocabulary_title").replace("{category}", str(category, "categorytitle"))
				.replace("{page}", str(page, "number")));
		quiz.addProperty("pageid", page.get("number").getAsInt());
		quiz.add("questions", questions);
		return quiz;
	}

	/**
	 * The quiz of the user's own list: one written question per word, "give the word for <its
	 * translation>". choice 2 takes the most recently added words first, any other choice a random
	 * draw; count (when above 0) caps the number of questions.
	 */
	JsonObject listQuiz(JsonObject user, int choice, int count) {
		JsonObject texts = vocabulary.getAsJsonObject("quiz");
		List<JsonObject> words = new ArrayList<>();
		for (JsonElement e : list(user))
			words.add(e.getAsJsonObject());
		if (choice == 2)
			Collections.reverse(words);
		else
			Collections.shuffle(words);
		if (count > 0 && words.size() > count)
			words = words.subList(0, count);
		JsonArray questions = new JsonArray();
		for (JsonObject word : words) {
			String text = str(word, "word");
			JsonObject question = new JsonObject();
			question.add("id", word.get("vocabularyid"));
			question.addProperty("variant", "fill");
			question.addProperty("step", "vocabulary");
			question.addProperty("question", str(texts, "myvocabulary_question").replace("{translation}", str(word, "translation")));
			question.addProperty("clue", str(texts, "myvocabulary_clue").replace("{first}", text.isEmpty() ? "" : text.substring(0, 1)));
			JsonArray answer = new JsonArray();
			answer.add(answer(1, text));
			question.add("answer", answer);
			questions.add(question);
		}
		JsonObject quiz = new JsonObject();
		quiz.addProperty("title", str(texts, "myvocabulary_title"));
		quiz.addProperty("pageid", 0);
		quiz.add("questions", questions);
		return quiz;
	}

	/** A page counts as valid once a complete quiz of it reaches the pass mark. */
	void pageQuizDone(JsonObject user, String categoryId, int page, int right, int total) {
		if (total > 0 && right >= vocabulary.get("passmark").getAsDouble() * total)
			validPages(user).add(categoryId + "/" + page);
	}

	// endregion

	// region specialised vocabulary

	JsonObject themes(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonElement e : vocabulary.getAsJsonArray("themes")) {
			JsonObject theme = new JsonObject();
			theme.add("themeid", e.getAsJsonObject().get("themeid"));
			theme.add("theme", e.getAsJsonObject().get("theme"));
			list.add(theme);
		}
		JsonObject a = success();
		a.add("themelist", list);
		return a;
	}

	JsonObject categories(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonElement e : vocabulary.getAsJsonArray("themes")) {
			if (!str(e.getAsJsonObject(), "themeid").equals(p.get("themeid")))
				continue;
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("categories")) {
				JsonObject category = new JsonObject();
				category.add("categoryid", c.getAsJsonObject().get("categoryid"));
				category.add("category", c.getAsJsonObject().get("category"));
				list.add(category);
			}
		}
		JsonObject a = success();
		a.add("categorylist", list);
		return a;
	}

	JsonObject notes(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonElement e : vocabulary.getAsJsonArray("themes")) {
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("categories")) {
				if (!str(c.getAsJsonObject(), "categoryid").equals(p.get("categoryid")))
					continue;
				for (JsonElement n : c.getAsJsonObject().getAsJsonArray("notes")) {
					JsonObject note = n.getAsJsonObject().deepCopy();
					note.addProperty("noteurl", link(str(note, "noteurl")));
					list.add(note);
				}
			}
		}
		JsonObject a = success();
		a.add("notelist", list);
		return a;
	}

	/**
	 * bs_getnewsfeedlist for the topic that VocabularyActivity asks (newsfeedid 3) before it loads
	 * a note: the specialised-vocabulary topic of the data, with no news rows and no sheets. The
	 * other topics are StandInSkills' business topics.
	 */
	boolean isNoteTopic(Map<String, String> p) {
		return str(vocabulary.getAsJsonObject("noteTopic"), "topicid").equals(p.get("topicid"));
	}

	JsonObject noteTopic(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject topic = vocabulary.getAsJsonObject("noteTopic");
		if (!str(topic, "topicid").equals(p.get("topicid")))
			return failure(1, message("topic_unknown"));
		JsonObject a = success();
		a.add("topicid", topic.get("topicid"));
		a.addProperty("title", str(topic, "title"));
		a.addProperty("subtitle", str(topic, "subtitle"));
		a.addProperty("topicintroduction", "");
		a.add("newsfeed", new JsonArray());
		a.add("vocabulary", new JsonArray());
		return a;
	}

	// endregion

	// region the user's own list

	JsonObject myList(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject a = success();
		a.add("vocabularylist", list(user).deepCopy());
		return a;
	}

	/** Adds a word (from a category page, a note or typed by the user); an empty word is refused. */
	JsonObject addWord(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String word = p.containsKey("word") ? p.get("word").trim() : "";
		if (word.isEmpty())
			return failure(1, message("word_empty"));
		JsonObject entry = new JsonObject();
		entry.addProperty("vocabularyid", nextWordId++);
		entry.addProperty("word", word);
		entry.addProperty("translation", p.containsKey("translation") ? p.get("translation") : "");
		if (p.containsKey("example"))
			entry.addProperty("example", p.get("example"));
		if (p.containsKey("sourceid"))
			entry.addProperty("sourceid", p.get("sourceid"));
		list(user).add(entry);
		return success();
	}

	JsonObject updateWord(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject entry = entry(user, p.get("vocpersoid"));
		if (entry == null)
			return failure(1, message("word_unknown"));
		entry.addProperty("translation", p.containsKey("translation") ? p.get("translation") : "");
		return success();
	}

	JsonObject deleteWord(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject entry = entry(user, p.get("vocpersoid"));
		if (entry == null)
			return failure(1, message("word_unknown"));
		list(user).remove(entry);
		return success();
	}

	/**
	 * The dictionary entry of a word as an HTML fragment under "data" (each translation in an
	 * element of class "translation"); "data" is empty for a word the dictionary lacks.
	 */
	JsonObject translate(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		String word = p.containsKey("word") ? p.get("word").trim() : "";
		JsonObject entry = dictionary(word);
		StringBuilder html = new StringBuilder();
		if (entry != null) {
			html.append("<div class=\"entry\"><h2>").append(escape(word)).append("</h2><ul>");
			for (JsonElement t : entry.getAsJsonArray("translations"))
				html.append("<li><span class=\"translation\">").append(escape(t.getAsString())).append("</span></li>");
			html.append("</ul></div>");
		}
		JsonObject a = success();
		a.addProperty("data", html.toString());
		return a;
	}

	/** The link of a word's sound under MP3FilePath; a word the dictionary lacks has none. */
	JsonObject sound(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonObject entry = dictionary(p.containsKey("word") ? p.get("word").trim() : "");
		if (entry == null)
			return failure(1, message("word_unknown"));
		JsonObject a = success();
		a.addProperty("MP3FilePath", link(str(entry, "sound")));
		return a;
	}

	// endregion

	private JsonArray list(JsonObject user) {
		String id = str(user, "id");
		JsonArray list = lists.get(id);
		if (list == null) {
			JsonObject all = vocabulary.getAsJsonObject("lists");
			list = all.has(id) ? all.getAsJsonArray(id).deepCopy() : new JsonArray();
			lists.put(id, list);
		}
		return list;
	}

	private JsonObject entry(JsonObject user, String id) {
		for (JsonElement e : list(user)) {
			if (str(e.getAsJsonObject(), "vocabularyid").equals(id))
				return e.getAsJsonObject();
		}
		return null;
	}

	private Set<String> validPages(JsonObject user) {
		return validPages.computeIfAbsent(str(user, "id"), k -> new HashSet<>());
	}

	private JsonObject category(String id) {
		for (JsonElement e : vocabulary.getAsJsonArray("categories")) {
			if (str(e.getAsJsonObject(), "categoryid").equals(id))
				return e.getAsJsonObject();
		}
		return null;
	}

	private static JsonObject page(JsonObject category, String number) {
		for (JsonElement e : category.getAsJsonArray("pages")) {
			if (str(e.getAsJsonObject(), "number").equals(number))
				return e.getAsJsonObject();
		}
		return null;
	}

	private JsonObject dictionary(String word) {
		JsonObject dictionary = vocabulary.getAsJsonObject("dictionary");
		String key = word.toLowerCase();
		return dictionary.has(key) ? dictionary.getAsJsonObject(key) : null;
	}

	/** The translations of a word's examples, joined with " / ". */
	private static String translation(JsonObject word) {
		StringBuilder text = new StringBuilder();
		for (JsonElement e : word.getAsJsonArray("content")) {
			String t = str(e.getAsJsonObject(), "translation");
			if (!t.isEmpty())
				text.append(text.length() > 0 ? " / " : "").append(t);
		}
		return text.toString();
	}

	/** A text of the server's own answers (data: messages). */
	private String message(String key) {
		return str(vocabulary.getAsJsonObject("messages"), key);
	}

	static JsonObject answer(int id, String value) {
		JsonObject answer = new JsonObject();
		answer.addProperty("id", id);
		answer.addProperty("value", value);
		return answer;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}
}
