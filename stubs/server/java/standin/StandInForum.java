/*
 * Stand-in for the app's backend server, which can't be had here: the forum (communities, the
 * experts' and communities' threads, comments, likes, favourite contacts, posts and their
 * attachments), from forum.json plus what the app sends during the run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * Threads are listed newest first, a page of nbperpage at a time, below the "lastid" the app got
 * last. The communities' thread holds the messages of the communities the user follows (at the
 * start those of forum.json's memberships, else the first two). A search looks for the keyword in
 * the corrected text (corrected=1) or in what the learner wrote (corrected=0).
 */
final class StandInForum {
	private final StandInData data;
	private final String baseUrl;

	StandInForum(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	JsonObject communities(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		return communityList(user);
	}

	/** newcommunautiesid: the ids the user follows from now on, comma-separated. */
	JsonObject setCommunities(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray chosen = new JsonArray();
		for (String id : p.get("newcommunautiesid").split(","))
			chosen.add(Long.parseLong(id.trim()));
		user.add("communities", chosen);
		return communityList(user);
	}

	/** typelist "experts" or "communauties"; nbperpage; lastid, the last message shown. */
	JsonObject messages(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		boolean experts = "experts".equals(p.get("typelist"));
		long lastId = p.containsKey("lastid") ? Long.parseLong(p.get("lastid")) : Long.MAX_VALUE;
		int count = Integer.parseInt(p.get("nbperpage"));
		JsonArray list = new JsonArray();
		for (JsonObject message : newestFirst(user)) {
			if (list.size() < count && message.get("messageid").getAsLong() < lastId
					&& str(message, "thread").equals("experts") == experts)
				list.add(message(user, message, false));
		}
		JsonObject a = success();
		a.add("messageslist", list);
		return a;
	}

	JsonObject search(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String keyword = p.get("keyword").toLowerCase();
		boolean corrected = "1".equals(p.get("corrected"));
		int limit = Integer.parseInt(p.get("limit"));
		JsonArray list = new JsonArray();
		for (JsonObject message : newestFirst(user)) {
			String original = str(message, "txtoriginal").isEmpty() ? str(message, "message") : str(message, "txtoriginal");
			String text = corrected ? str(message, "message") : original;
			if (list.size() < limit && text.toLowerCase().contains(keyword))
				list.add(message(user, message, true));
		}
		JsonObject a = success();
		a.add("messageslist", list);
		return a;
	}

	/** The comments of a message, newest first, a page of nbperpage below lastid. */
	JsonObject comments(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject message = find(p.get("messageid"));
		if (message == null)
			return failure(1, data.message(str(user, "mothertongue"), "message_unknown"));
		JsonObject a = commentPage(user, message, Integer.parseInt(p.get("nbperpage")),
				p.containsKey("lastid") ? Long.parseLong(p.get("lastid")) : Long.MAX_VALUE);
		a.addProperty("status", "success");
		return a;
	}

	/** commentid names a message or a comment; the answer gives its new count. */
	JsonObject like(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject liked = find(p.get("commentid"));
		if (liked == null)
			return failure(1, data.message(str(user, "mothertongue"), "message_unknown"));
		liked.addProperty("likescount", liked.get("likescount").getAsInt() + 1);
		JsonObject a = success();
		a.addProperty("commentid", Long.parseLong(p.get("commentid")));
		a.add("likescount", liked.get("likescount"));
		return a;
	}

	/** Whether the forum has a message or comment of that id (likes of news go elsewhere). */
	boolean knows(String id) {
		return id != null && find(id) != null;
	}

	JsonObject favoriteContacts(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray contacts = new JsonArray();
		for (JsonElement id : favorites(user)) {
			JsonObject contact = new JsonObject();
			contact.addProperty("abonneID", id.getAsLong());
			contact.addProperty("pseudo", pseudo(id.getAsString()));
			contacts.add(contact);
		}
		JsonObject a = success();
		a.add("contactList", contacts);
		return a;
	}

	/**
	 * TYPEDESTINATAIRECODE COMMUNAUTY posts to the community destinataireID, MESSAGE comments on
	 * that message; COACH and USER are private messages, kept apart from the threads.
	 */
	JsonObject post(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String type = p.get("TYPEDESTINATAIRECODE");
		long id = nextId();
		JsonObject a = success();
		if (type.equals("MESSAGE")) {
			JsonObject message = find(p.get("destinataireID"));
			if (message == null || !message.has("thread"))
				return failure(1, data.message(str(user, "mothertongue"), "message_unknown"));
			JsonObject comment = entry(user, id, "commentid");
			comment.addProperty("comment", p.get("message"));
			message.getAsJsonArray("comments").add(comment);
			a.addProperty("commentid", id);
			return a;
		}
		JsonObject message = entry(user, id, "messageid");
		message.addProperty("message", p.get("message"));
		message.addProperty("txtoriginal", "");
		message.addProperty("newsfeedid", 0);
		message.addProperty("newstitle", "");
		message.add("comments", new JsonArray());
		if (type.equals("COMMUNAUTY")) {
			if (community(Long.parseLong(p.get("destinataireID"))) == null)
				return failure(1, data.message(str(user, "mothertongue"), "message_unknown"));
			message.addProperty("thread", Long.parseLong(p.get("destinataireID")));
		} else {
			message.addProperty("to", type.equals("USER") ? p.get("destinataireID") : "coach");
		}
		data.forum.getAsJsonArray("messages").add(message);
		a.addProperty("messageid", id);
		return a;
	}

	/** The upload page: the attachment of the message or comment that commentid names. */
	JsonObject attachment(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject target = find(p.get("commentid"));
		byte[] content = StandInServer.upload("attachment");
		if (target == null || content == null)
			return failure(1, data.message(str(user, "mothertongue"), "message_unknown"));
		String path = "/files/forum/" + p.get("attachment");
		data.uploads.put(path, content);
		target.addProperty("attachment", path);
		return success();
	}

	private JsonObject communityList(JsonObject user) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.forum.getAsJsonArray("communities")) {
			JsonObject community = new JsonObject();
			community.add("communauteID", e.getAsJsonObject().get("id"));
			community.addProperty("communauteName", str(e.getAsJsonObject(), "name"));
			community.addProperty("userChecked", follows(user, e.getAsJsonObject().get("id").getAsLong()));
			list.add(community);
		}
		JsonObject a = success();
		a.add("communautiesList", list);
		return a;
	}

	private boolean follows(JsonObject user, long community) {
		if (!user.has("communities")) {
			JsonObject memberships = data.forum.getAsJsonObject("memberships");
			JsonArray chosen = new JsonArray();
			if (memberships.has(str(user, "login"))) {
				chosen = memberships.getAsJsonArray(str(user, "login")).deepCopy();
			} else {
				for (int i = 0; i < 2; i++)
					chosen.add(data.forum.getAsJsonArray("communities").get(i).getAsJsonObject().get("id"));
			}
			user.add("communities", chosen);
		}
		for (JsonElement e : user.getAsJsonArray("communities")) {
			if (e.getAsLong() == community)
				return true;
		}
		return false;
	}

	/** The messages the user sees in the threads: the experts' and those of the user's communities. */
	private List<JsonObject> newestFirst(JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject message : all()) {
			if (message.has("thread") && (str(message, "thread").equals("experts")
					|| follows(user, message.get("thread").getAsLong())))
				list.add(message);
		}
		list.sort((a, b) -> Long.compare(b.get("messageid").getAsLong(), a.get("messageid").getAsLong()));
		return list;
	}

	private JsonObject message(JsonObject user, JsonObject message, boolean withComments) {
		JsonObject out = new JsonObject();
		for (String key : new String[] {"messageid", "senderid", "newsfeedid", "newstitle", "sendertype", "sender",
				"datepost", "message", "txtoriginal", "likescount"})
			out.add(key, message.get(key));
		out.addProperty("avatar", "");
		out.addProperty("dest", message.get("thread").isJsonPrimitive() && !str(message, "thread").equals("experts")
				? str(community(message.get("thread").getAsLong()), "name") : "");
		out.addProperty("favoritecontact", isFavorite(user, message.get("senderid").getAsLong()));
		out.addProperty("attachment", link(str(message, "attachment")));
		out.addProperty("commentscount", message.getAsJsonArray("comments").size());
		if (withComments)
			out.add("commentslist", commentPage(user, message, Integer.MAX_VALUE, Long.MAX_VALUE).get("commentslist"));
		return out;
	}

	private JsonObject commentPage(JsonObject user, JsonObject message, int count, long lastId) {
		List<JsonObject> comments = new ArrayList<>();
		for (JsonElement e : message.getAsJsonArray("comments"))
			comments.add(e.getAsJsonObject());
		comments.sort((a, b) -> Long.compare(b.get("commentid").getAsLong(), a.get("commentid").getAsLong()));
		JsonArray list = new JsonArray();
		int before = 0;
		for (JsonObject comment : comments) {
			long id = comment.get("commentid").getAsLong();
			if (id >= lastId) {
				before++;
			} else if (list.size() < count) {
				JsonObject out = new JsonObject();
				for (String key : new String[] {"commentid", "senderid", "sendertype", "sender", "datepost", "comment", "likescount"})
					out.add(key, comment.get(key));
				out.addProperty("avatar", "");
				out.addProperty("dest", "");
				out.addProperty("txtoriginal", "");
				out.addProperty("favoritecontact", isFavorite(user, comment.get("senderid").getAsLong()));
				out.addProperty("attachment", link(str(comment, "attachment")));
				out.addProperty("commentscount", 0);
				list.add(out);
			}
		}
		int pages = count == Integer.MAX_VALUE || comments.isEmpty() ? 1 : (comments.size() + count - 1) / count;
		JsonObject a = new JsonObject();
		a.addProperty("pagescount", pages);
		a.addProperty("currentpage", count == Integer.MAX_VALUE ? 1 : (before + list.size() + count - 1) / count);
		a.addProperty("commentscount", comments.size());
		a.add("commentslist", list);
		return a;
	}

	private JsonObject entry(JsonObject user, long id, String idKey) {
		JsonObject entry = new JsonObject();
		entry.addProperty(idKey, id);
		entry.add("senderid", user.get("id"));
		entry.addProperty("sender", str(user, "pseudo"));
		entry.addProperty("sendertype", "");
		entry.addProperty("datepost", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		entry.addProperty("likescount", 0);
		return entry;
	}

	private List<JsonObject> all() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : data.forum.getAsJsonArray("messages"))
			list.add(e.getAsJsonObject());
		return list;
	}

	/** The message or comment with that id. */
	private JsonObject find(String id) {
		for (JsonObject message : all()) {
			if (str(message, "messageid").equals(id))
				return message;
			for (JsonElement c : message.getAsJsonArray("comments")) {
				if (str(c.getAsJsonObject(), "commentid").equals(id))
					return c.getAsJsonObject();
			}
		}
		return null;
	}

	private long nextId() {
		long max = 0;
		for (JsonObject message : all()) {
			max = Math.max(max, message.get("messageid").getAsLong());
			for (JsonElement c : message.getAsJsonArray("comments"))
				max = Math.max(max, c.getAsJsonObject().get("commentid").getAsLong());
		}
		return max + 1;
	}

	private JsonObject community(long id) {
		for (JsonElement e : data.forum.getAsJsonArray("communities")) {
			if (e.getAsJsonObject().get("id").getAsLong() == id)
				return e.getAsJsonObject();
		}
		return null;
	}

	/** The ids the user added with addfavoris (StandInNews keeps them). */
	private static JsonArray favorites(JsonObject user) {
		if (!user.has("favorites"))
			user.add("favorites", new JsonArray());
		return user.getAsJsonArray("favorites");
	}

	private static boolean isFavorite(JsonObject user, long senderId) {
		return favorites(user).contains(new JsonPrimitive(String.valueOf(senderId)));
	}

	/** The name shown for a user id: a user's pseudo, else the name it posts under. */
	private String pseudo(String id) {
		JsonObject user = data.userById(id);
		if (user != null)
			return str(user, "pseudo");
		List<JsonObject> posts = all();
		for (JsonObject message : all()) {
			for (JsonElement c : message.getAsJsonArray("comments"))
				posts.add(c.getAsJsonObject());
		}
		for (JsonElement c : data.newsComments.getAsJsonArray("comments"))
			posts.add(c.getAsJsonObject());
		for (JsonObject post : posts) {
			if (str(post, "senderid").equals(id))
				return str(post, "sender");
		}
		return "";
	}

	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}
}
