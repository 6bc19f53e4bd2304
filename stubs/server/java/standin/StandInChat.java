/*
 * Stand-in for the app's backend server, which can't be had here: the live chat with a coach
 * (the WebSocket channel, played by a coach of chat.json), the coaches' availability page, the
 * role-play text and the chat history of the run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static standin.StandInData.str;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * The socket speaks TchatService's frames. After "join" it knows the user and the channel; an
 * "invite" is taken by a free coach of the channel, who accepts and greets; each "message" is
 * answered (typing first) with a reply made from it, and a message saying "bye" makes the coach
 * say goodbye and close the chat. The history keeps the chat in its order: each message of the user
 * as it comes (newlines flattened, as the app saves it), then what the coach says; the app's own
 * tchat_savemessage of the same message adds nothing. A closed socket frees its coach.
 */
final class StandInChat {
	private final StandInData data;
	private final String baseUrl;
	private final List<WebSocket> sockets = new ArrayList<>();

	StandInChat(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	/** The coach and the role-play text of the channel. */
	JsonObject roleplay(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		String channel = p.get("wschannel");
		JsonObject a = success();
		for (JsonElement e : data.chat.getAsJsonArray("coaches")) {
			JsonObject coach = e.getAsJsonObject();
			if (str(coach, "channel").equals(channel)) {
				a.addProperty("coach_name", str(coach, "name"));
				a.addProperty("coach_country", str(coach, "country"));
				a.addProperty("coach_flag", baseUrl + str(coach, "flag"));
				a.addProperty("coach_avatar", str(coach, "avatar"));
				a.addProperty("coach_time", str(coach, "time"));
				break;
			}
		}
		a.addProperty("text", str(data.chat.getAsJsonObject("roleplays"), channel));
		return a;
	}

	/**
	 * The availability page (plain text): "id:state" for each coach of channelName, joined by
	 * ";"; the state is -1 for a coach free to chat, 0 for one away, else the id of the user the
	 * coach chats with.
	 */
	JsonPrimitive coachesOnline(Map<String, String> p) {
		StringBuilder text = new StringBuilder();
		for (JsonElement e : data.chat.getAsJsonArray("coaches")) {
			JsonObject coach = e.getAsJsonObject();
			if (!str(coach, "channel").equals(p.get("channelName")))
				continue;
			String state = coach.has("with") ? str(coach, "with") : coach.get("available").getAsBoolean() ? "-1" : "0";
			text.append(text.length() == 0 ? "" : ";").append(str(coach, "id")).append(':').append(state);
		}
		return new JsonPrimitive(text.toString());
	}

	/** The user's messages of the channel, newest first, `limit` of them older than lastId (0: the newest). */
	JsonObject history(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		long lastId = Long.parseLong(p.get("lastId"));
		int limit = Integer.parseInt(p.get("limit"));
		JsonArray messages = messages(user, p.get("wschannel"));
		JsonArray list = new JsonArray();
		for (int i = messages.size() - 1; i >= 0 && list.size() < limit; i--) {
			JsonObject message = messages.get(i).getAsJsonObject();
			if (lastId <= 0 || message.get("messageid").getAsLong() < lastId)
				list.add(message);
		}
		JsonObject a = success();
		a.add("messageslist", list);
		return a;
	}

	/** A message the user sent, saved by the app: already kept when it came on the socket. */
	JsonObject save(Map<String, String> p) {
		if (data.sessionUser(p.get("sessionid")) == null)
			return invalidSession();
		return success();
	}

	/** What a test uses to end the live connections, as a server going away does. */
	void dropConnections() {
		List<WebSocket> open;
		synchronized (sockets) {
			open = new ArrayList<>(sockets);
		}
		for (WebSocket socket : open)
			socket.close(1001, "going away");
	}

	/** A listener for one WebSocket connection, which plays the coach. */
	WebSocketListener socket() {
		return new WebSocketListener() {
			private JsonObject user;
			private String channel;
			private JsonObject coach;

			@Override
			public void onOpen(WebSocket socket, Response response) {
				synchronized (sockets) {
					sockets.add(socket);
				}
			}

			@Override
			public void onMessage(WebSocket socket, String text) {
				synchronized (StandInServer.class) {
					JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
					switch (str(frame, "type")) {
						case "join":
							user = data.userById(str(frame, "id"));
							channel = str(frame, "channel");
							break;
						case "invite":
							coach = user == null ? null : freeCoach(channel);
							if (coach != null) {
								coach.add("with", user.get("id"));
								socket.send(frame("accept").toString());
								say(socket, "Bonjour " + str(user, "firstname") + ", je suis " + str(coach, "name") + ". Je vous écoute !");
							}
							break;
						case "message":
							if (user != null)
								keep(user, channel, user.get("id").getAsLong(), -1, str(frame, "text").replace('\n', ' '));
							if (coach != null) {
								socket.send(frame("writing").toString());
								say(socket, reply(str(frame, "text")));
								if (str(frame, "text").toLowerCase().contains("bye")) {
									socket.send(frame("close").toString());
									coach.remove("with");
									coach = null;
								}
							}
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void onClosing(WebSocket socket, int code, String reason) {
				socket.close(1000, null);
			}

			@Override
			public void onClosed(WebSocket socket, int code, String reason) {
				gone(socket);
			}

			@Override
			public void onFailure(WebSocket socket, Throwable t, Response response) {
				gone(socket);
			}

			private void gone(WebSocket socket) {
				synchronized (sockets) {
					sockets.remove(socket);
				}
				synchronized (StandInServer.class) {
					if (coach != null)
						coach.remove("with");
					coach = null;
				}
			}

			private void say(WebSocket socket, String text) {
				JsonObject message = frame("message");
				message.addProperty("pseudo", str(coach, "name"));
				message.addProperty("text", text);
				keep(user, channel, coach.get("id").getAsLong(), user.get("id").getAsLong(), text);
				socket.send(message.toString());
			}
		};
	}

	/** The coach's answer: it counts the words and asks about the last one. */
	private static String reply(String text) {
		String[] words = text.trim().split("\\s+");
		String last = words[words.length - 1].replaceAll("[^\\p{L}\\p{N}'-]", "");
		if (text.toLowerCase().contains("bye"))
			return "Merci pour cette conversation, au revoir !";
		return "Vous avez écrit " + words.length + " mots. Pourquoi « " + last + " » ?";
	}

	private JsonObject freeCoach(String channel) {
		for (JsonElement e : data.chat.getAsJsonArray("coaches")) {
			JsonObject coach = e.getAsJsonObject();
			if (str(coach, "channel").equals(channel) && coach.get("available").getAsBoolean() && !coach.has("with"))
				return coach;
		}
		return null;
	}

	/** The channel's messages of the user, oldest first; those of chat.json at the start. */
	private JsonArray messages(JsonObject user, String channel) {
		if (!user.has("chat"))
			user.add("chat", new JsonObject());
		JsonObject chats = user.getAsJsonObject("chat");
		if (!chats.has(channel)) {
			JsonArray messages = new JsonArray();
			JsonObject earlier = data.chat.getAsJsonObject("history").getAsJsonObject(str(user, "login"));
			if (earlier != null && earlier.has(channel)) {
				for (JsonElement e : earlier.getAsJsonArray(channel)) {
					JsonObject m = e.getAsJsonObject();
					boolean mine = str(m, "from").equals("u");
					JsonObject message = new JsonObject();
					message.add("messageid", m.get("messageid"));
					message.addProperty("sender", mine ? user.get("id").getAsLong() : -1);
					message.addProperty("sentto", mine ? -1 : user.get("id").getAsLong());
					message.add("message", m.get("message"));
					message.add("date_msg", m.get("date_msg"));
					messages.add(message);
				}
			}
			chats.add(channel, messages);
		}
		return chats.getAsJsonArray(channel);
	}

	private void keep(JsonObject user, String channel, long sender, long sentTo, String text) {
		JsonArray messages = messages(user, channel);
		long id = messages.size() == 0 ? 8001 : messages.get(messages.size() - 1).getAsJsonObject().get("messageid").getAsLong() + 1;
		JsonObject message = new JsonObject();
		message.addProperty("messageid", id);
		message.addProperty("sender", sender);
		message.addProperty("sentto", sentTo);
		message.addProperty("message", text);
		message.addProperty("date_msg", new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
		messages.add(message);
	}

	private static JsonObject frame(String type) {
		JsonObject frame = new JsonObject();
		frame.addProperty("type", type);
		return frame;
	}
}
