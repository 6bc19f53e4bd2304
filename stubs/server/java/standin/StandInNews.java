/*
 * Stand-in for the app's backend server, which can't be had here: the news feed and its search,
 * likes, comments and favourites, and the news by theme, computed from the request and the data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * The news methods, in the shapes data/JsonDataHandler (newsfeedGet, tm_*, getnewsfeedcomments,
 * postComment, addlike, addfavoris) and data/API/SevenAPI (getinterests, getmediatypelist) read.
 *
 * A feed holds the items of the user's taught language, newest first. What the app sends is kept
 * for the run: a like is counted once per user and item or comment ("likedby" ids added to the
 * data), a posted comment joins the item's comments, a favourite joins the user's "favorites".
 */
final class StandInNews {
	private final StandInData data;
	private final String baseUrl;

	StandInNews(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	// region feeds

	/**
	 * newsfeedGet: mvd=1 gives the real-beginner ("debutant") items only, otherwise they are left
	 * out; isSearch=1 applies the search criteria (see search).
	 */
	JsonObject feed(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		return answer(user, items(user, p, "1".equals(p.get("isSearch")), null));
	}

	/** tm_getnewsfeedlist: the items of the theme themeid. */
	JsonObject themeFeed(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		return answer(user, items(user, p, false, p.get("themeid")));
	}

	/** tm_search: the items of the theme themeid that meet the search criteria. */
	JsonObject themeSearch(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		return answer(user, items(user, p, true, p.get("themeid")));
	}

	/**
	 * A search keeps the items whose subject contains title (ignoring case), that have one of the
	 * interests of interestid, a difficulty of difficultylevel, a content type of the media types of
	 * mediatype (comma-separated ids; an absent or empty one keeps all), that the user studied when
	 * studied=1, and at most limit of them.
	 */
	private List<JsonObject> items(JsonObject user, Map<String, String> p, boolean search, String themeId) {
		boolean beginner = "1".equals(p.get("mvd"));
		String title = search ? param(p, "title").toLowerCase(Locale.ROOT) : "";
		List<String> interests = ids(search ? param(p, "interestid") : "");
		List<String> difficulties = ids(search ? param(p, "difficultylevel") : "");
		List<String> contentTypes = contentTypes(ids(search ? param(p, "mediatype") : ""));
		boolean studied = search && "1".equals(p.get("studied"));

		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : data.news) {
			JsonObject item = e.getAsJsonObject();
			if (str(item, "language").equalsIgnoreCase(str(user, "taught_language"))
					&& str(item, "contenttype").equalsIgnoreCase("debutant") == beginner
					&& (themeId == null || has(item.getAsJsonArray("themes"), themeId))
					&& str(item, "subject").toLowerCase(Locale.ROOT).contains(title)
					&& (interests.isEmpty() || anyOf(item.getAsJsonArray("interests"), interests))
					&& (difficulties.isEmpty() || difficulties.contains(str(item, "difficulty")))
					&& (contentTypes.isEmpty() || contentTypes.contains(str(item, "contenttype")))
					&& (!studied || has(item.getAsJsonArray("studiedby"), str(user, "id"))))
				items.add(item);
		}
		items.sort(Comparator.comparing((JsonObject item) -> str(item, "date")).reversed());
		int limit = search && !param(p, "limit").isEmpty() ? Integer.parseInt(param(p, "limit")) : items.size();
		return items.subList(0, Math.min(limit, items.size()));
	}

	private JsonObject answer(JsonObject user, List<JsonObject> items) {
		JsonArray feed = new JsonArray();
		for (JsonObject item : items) {
			JsonObject out = new JsonObject();
			out.add("newsfeedid", item.get("newsfeedid"));
			out.addProperty("contenttype", str(item, "contenttype"));
			out.addProperty("category", str(item, "category"));
			out.addProperty("subject", str(item, "subject"));
			out.addProperty("date", str(item, "date"));
			out.addProperty("thumbnail", link(str(item, "thumbnail")));
			out.addProperty("difficultypicture", link(str(item, "difficultypicture")));
			out.addProperty("timetospendpicture", link(str(item, "timetospendpicture")));
			out.add("showflagpicture", item.get("showflagpicture"));
			out.addProperty("likescount", likes(item));
			out.addProperty("commentscount", commentsOf(str(item, "newsfeedid")).size());
			feed.add(out);
		}
		JsonObject a = success();
		a.add("newsfeed", feed);
		return a;
	}

	/** The media type ids turned into the content types they stand for. */
	private List<String> contentTypes(List<String> typeIds) {
		List<String> types = new ArrayList<>();
		for (JsonElement e : data.newsSearch.getAsJsonArray("mediatypes")) {
			if (typeIds.contains(str(e.getAsJsonObject(), "typeid")))
				types.add(str(e.getAsJsonObject(), "contenttype"));
		}
		return types;
	}

	// endregion

	// region search choices and themes

	/** getinterests: the interests, none of them chosen. */
	JsonObject interests(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonArray datas = new JsonArray();
		for (JsonElement e : data.newsSearch.getAsJsonArray("interests")) {
			JsonObject interest = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.addProperty("id", str(interest, "id"));
			out.addProperty("value", str(interest, "value"));
			out.addProperty("selected", 0);
			datas.add(out);
		}
		JsonObject a = success();
		a.add("datas", datas);
		return a;
	}

	/** getmediatypelist: the media types of the search. */
	JsonObject mediaTypes(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonElement e : data.newsSearch.getAsJsonArray("mediatypes")) {
			JsonObject out = new JsonObject();
			out.addProperty("typeid", str(e.getAsJsonObject(), "typeid"));
			out.addProperty("medianame", str(e.getAsJsonObject(), "medianame"));
			list.add(out);
		}
		JsonObject a = success();
		a.add("mediatypelist", list);
		return a;
	}

	/** tm_getthemelist: the themes in one group, icons made absolute. */
	JsonObject themes(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		for (JsonElement e : data.newsThemes) {
			JsonObject theme = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("themeid", theme.get("themeid"));
			out.add("checked", theme.get("checked"));
			out.addProperty("theme", str(theme, "theme"));
			out.addProperty("themeicon", link(str(theme, "themeicon")));
			list.add(out);
		}
		JsonObject group = new JsonObject();
		group.add("themelist", list);
		JsonArray groups = new JsonArray();
		groups.add(group);
		JsonObject a = success();
		a.add("data", groups);
		return a;
	}

	// endregion

	// region likes, comments and favourites

	/** addlike: a like of the comment commentid, else of the item newsfeedid; answers the new count. */
	JsonObject like(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		boolean ofComment = p.containsKey("commentid");
		JsonObject target = ofComment ? comment(param(p, "commentid")) : item(param(p, "newsfeedid"));
		if (target == null)
			return failure(1, ofComment ? "unknown comment" : "unknown news item");
		if (!target.has("likedby"))
			target.add("likedby", new JsonArray());
		JsonPrimitive id = new JsonPrimitive(str(user, "id"));
		if (!target.getAsJsonArray("likedby").contains(id))
			target.getAsJsonArray("likedby").add(id);
		JsonObject a = success();
		a.addProperty("likescount", likes(target));
		return a;
	}

	/**
	 * getnewsfeedcomments: the item's comments, oldest first, of pages 1 to currentpage (the screen
	 * shows the list of an answer whole), with the texts of the user's mother tongue.
	 */
	JsonObject comments(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject item = item(param(p, "newsfeedid"));
		if (item == null)
			return failure(1, "unknown news item");
		List<JsonObject> comments = commentsOf(str(item, "newsfeedid"));
		int pageSize = data.newsComments.get("pagesize").getAsInt();
		int pages = Math.max(1, (comments.size() + pageSize - 1) / pageSize);
		int page = Math.min(Math.max(1, param(p, "currentpage").isEmpty() ? 1 : Integer.parseInt(param(p, "currentpage"))), pages);
		JsonArray favorites = favorites(user);

		JsonArray list = new JsonArray();
		for (JsonObject comment : comments.subList(0, Math.min(page * pageSize, comments.size()))) {
			JsonObject out = new JsonObject();
			for (String key : new String[] {"commentid", "senderid", "sendertype", "sender", "comment", "datepost"})
				out.add(key, comment.get(key));
			out.addProperty("avatar", link(str(comment, "avatar")));
			out.addProperty("likescount", likes(comment));
			out.addProperty("favoritecontact", favorites.contains(new JsonPrimitive(str(comment, "senderid"))));
			list.add(out);
		}
		JsonObject texts = texts(user);
		JsonObject a = success();
		a.add("newsfeedid", item.get("newsfeedid"));
		a.addProperty("commentscount", comments.size());
		a.addProperty("currentpage", page);
		a.addProperty("pagescount", pages);
		a.addProperty("likescount", likes(item));
		for (String key : new String[] {"invitation", "displaycomments", "alertcommentrequired", "introduction", "nextpage"})
			a.addProperty(key, str(texts, key));
		a.addProperty("title", str(item, "subject"));
		a.add("commentslist", list);
		return a;
	}

	/** postComment: a comment of blank text is refused with alertcommentrequired. */
	JsonObject postComment(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject item = item(param(p, "newsfeedid"));
		if (item == null)
			return failure(1, "unknown news item");
		if (param(p, "comment").trim().isEmpty())
			return failure(1, str(texts(user), "alertcommentrequired"));

		JsonArray all = data.newsComments.getAsJsonArray("comments");
		long id = 0;
		for (JsonElement e : all)
			id = Math.max(id, e.getAsJsonObject().get("commentid").getAsLong());
		JsonObject comment = new JsonObject();
		comment.addProperty("commentid", id + 1);
		comment.add("newsfeedid", item.get("newsfeedid"));
		comment.add("senderid", user.get("id"));
		comment.addProperty("sendertype", "");
		comment.addProperty("sender", str(user, "pseudo"));
		comment.addProperty("avatar", str(user, "avatar"));
		comment.addProperty("comment", param(p, "comment"));
		comment.addProperty("datepost", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
		comment.addProperty("likescount", 0);
		all.add(comment);

		JsonObject a = success();
		a.addProperty("commentid", id + 1);
		a.addProperty("commentscount", commentsOf(str(item, "newsfeedid")).size());
		return a;
	}

	/** addfavoris: the author useridtoadd becomes one of the user's favourite contacts. */
	JsonObject addFavorite(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		if (param(p, "useridtoadd").isEmpty())
			return failure(1, "no user to add");
		JsonPrimitive id = new JsonPrimitive(param(p, "useridtoadd"));
		if (!favorites(user).contains(id))
			favorites(user).add(id);
		return success();
	}

	// endregion

	private JsonObject item(String newsfeedId) {
		for (JsonElement e : data.news) {
			if (str(e.getAsJsonObject(), "newsfeedid").equals(newsfeedId))
				return e.getAsJsonObject();
		}
		return null;
	}

	private JsonObject comment(String commentId) {
		for (JsonElement e : data.newsComments.getAsJsonArray("comments")) {
			if (str(e.getAsJsonObject(), "commentid").equals(commentId))
				return e.getAsJsonObject();
		}
		return null;
	}

	private List<JsonObject> commentsOf(String newsfeedId) {
		List<JsonObject> comments = new ArrayList<>();
		for (JsonElement e : data.newsComments.getAsJsonArray("comments")) {
			if (str(e.getAsJsonObject(), "newsfeedid").equals(newsfeedId))
				comments.add(e.getAsJsonObject());
		}
		return comments;
	}

	/** The likes of the data plus one per user who liked it during the run. */
	static int likes(JsonObject liked) {
		return liked.get("likescount").getAsInt() + (liked.has("likedby") ? liked.getAsJsonArray("likedby").size() : 0);
	}

	private static JsonArray favorites(JsonObject user) {
		if (!user.has("favorites"))
			user.add("favorites", new JsonArray());
		return user.getAsJsonArray("favorites");
	}

	private JsonObject texts(JsonObject user) {
		JsonObject texts = data.newsComments.getAsJsonObject("texts");
		String language = str(user, "mothertongue");
		return texts.getAsJsonObject(texts.has(language) ? language : "ENG");
	}

	private static String param(Map<String, String> p, String key) {
		return p.containsKey(key) && p.get(key) != null ? p.get(key) : "";
	}

	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<>();
		for (String id : Arrays.asList(list.split(",")))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
		return ids;
	}

	private static boolean has(JsonArray values, String value) {
		for (JsonElement e : values)
			if (e.getAsString().equals(value))
				return true;
		return false;
	}

	private static boolean anyOf(JsonArray values, List<String> wanted) {
		for (JsonElement e : values)
			if (wanted.contains(e.getAsString()))
				return true;
		return false;
	}

	/** A path of the data made absolute on this server; "" stays "". */
	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}
}
