/*
 * Stand-in for the app's backend server, which can't be had here: the attendance sheets (sessions
 * to sign, the uploaded signatures, the history), computed from the users' "attendances" in
 * users.json and what the app uploads during the run.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * A session of kind "SA" (a self-study certificate) is signed on its own page (signaturesGetSA,
 * uploadSA); the others ("SIM") one after the other (signaturesGet, upload). An upload marks the
 * session signed and keeps the image, served at /files/signatures/<user>-<session>.png; deleting
 * a signature makes the session unsigned again. The history lists every session: signed
 * (statusSign 1, with its image) or missed (statusSign 2).
 */
final class StandInAttendances {
	private final StandInData data;
	private final String baseUrl;

	StandInAttendances(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	/** The first SIM session still to sign is the current one; all of them are the timeline. */
	JsonObject signaturesGet(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray previous = new JsonArray();
		JsonObject current = null;
		for (JsonObject session : sessions(user, false)) {
			boolean signed = session.get("signed").getAsBoolean();
			JsonObject row = new JsonObject();
			row.addProperty("valide", signed ? 1 : 0);
			row.add("sessionIDAS", session.get("sessionIDAS"));
			row.addProperty("sessionTypeText", str(session, "sessionTypeText"));
			row.addProperty("theSTRDate", str(session, "date"));
			previous.add(row);
			if (!signed && current == null)
				current = session;
		}
		JsonObject d = new JsonObject();
		d.add("previous", previous);
		d.addProperty("firstname", str(user, "firstname"));
		d.addProperty("cptToSign", toSign(user));
		if (current != null) {
			d.add("sessionIDAS", current.get("sessionIDAS"));
			d.add("sessionType", current.get("sessionType"));
			d.addProperty("sessionTypeText", str(current, "sessionTypeText"));
			d.addProperty("theSTRDate", str(current, "date"));
			d.addProperty("theSTRDuree", str(current, "duration"));
		}
		JsonObject a = success();
		a.add("data", d);
		return a;
	}

	/** The upload page of the SIM sessions: sessionIDAS names the session, attachment the image. */
	JsonObject upload(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		return sign(user, session(user, p.get("sessionIDAS"), false), p);
	}

	/** The first SA session still to sign, else the last one (then with the user's signature). */
	JsonObject signaturesGetSA(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject shown = null;
		for (JsonObject session : sessions(user, true)) {
			shown = session;
			if (!session.get("signed").getAsBoolean())
				break;
		}
		if (shown == null)
			return failure(1, data.message(str(user, "mothertongue"), "nothing_to_sign"));
		JsonObject texts = data.attendances.getAsJsonObject("certificate");
		String name = str(user, "firstname") + " " + str(user, "lastname");
		JsonObject d = new JsonObject();
		d.addProperty("title", str(shown, "sessionTypeText"));
		d.addProperty("paragraphe1", str(texts, "paragraphe1").replace("{name}", "{" + name + "}"));
		d.addProperty("paragraphe2", str(texts, "paragraphe2").replace("{duration}", "{" + str(shown, "duration") + "}"));
		d.addProperty("dte", str(shown, "date"));
		d.addProperty("from", str(shown, "date"));
		d.addProperty("to", str(shown, "to"));
		d.addProperty("imageresp", baseUrl + str(texts, "imageresp"));
		d.addProperty("myImage", image(user, shown));
		d.addProperty("signatureID", str(shown, "sessionIDAS"));
		d.addProperty("isSignatureOK", shown.get("signed").getAsBoolean());
		d.add("LastOffreTELTarifID", texts.get("LastOffreTELTarifID"));
		d.add("LastOffreTarifID", texts.get("LastOffreTarifID"));
		JsonObject a = success();
		a.add("data", d);
		return a;
	}

	/** The upload page of the SA sessions: signatureID names the session. */
	JsonObject uploadSA(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		return sign(user, session(user, p.get("signatureID"), true), p);
	}

	/** Every session of the user with its state; type = the period, duree = the time signed. */
	JsonObject signaturesHistory(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonArray list = new JsonArray();
		String first = "", last = "";
		int minutes = 0;
		for (JsonElement e : user.getAsJsonArray("attendances")) {
			JsonObject session = e.getAsJsonObject();
			boolean signed = session.get("signed").getAsBoolean();
			JsonObject row = new JsonObject();
			row.addProperty("type", str(session, "sessionTypeText"));
			row.addProperty("date", str(session, "date"));
			row.addProperty("duree", str(session, "duration"));
			row.addProperty("image", image(user, session));
			row.addProperty("statusSign", signed ? 1 : 2);
			row.add("signatureId", session.get("sessionIDAS"));
			list.add(row);
			first = first.isEmpty() ? str(session, "date") : first;
			last = str(session, "date");
			if (signed) {
				String[] hm = str(session, "duration").split("h");
				minutes += Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("firstname", str(user, "firstname"));
		d.addProperty("type", first.equals(last) ? first : first + " - " + last);
		d.addProperty("duree", String.format("%dh%02d", minutes / 60, minutes % 60));
		d.add("list", list);
		JsonObject a = success();
		a.add("data", d);
		return a;
	}

	/** The session's signature is dropped: it is to sign again. */
	JsonObject signaturesDelete(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		for (JsonElement e : user.getAsJsonArray("attendances")) {
			JsonObject session = e.getAsJsonObject();
			if (str(session, "sessionIDAS").equals(p.get("signatureId")) && session.get("signed").getAsBoolean()) {
				session.addProperty("signed", false);
				data.uploads.remove(imagePath(user, session));
				return success();
			}
		}
		return failure(1, data.message(str(user, "mothertongue"), "signature_unknown"));
	}

	private JsonObject sign(JsonObject user, JsonObject session, Map<String, String> p) {
		byte[] image = StandInServer.upload("attachment");
		if (session == null || image == null || image.length == 0)
			return failure(1, data.message(str(user, "mothertongue"), "signature_unknown"));
		session.addProperty("signed", true);
		data.uploads.put(imagePath(user, session), image);
		return success();
	}

	private static int toSign(JsonObject user) {
		int count = 0;
		for (JsonElement e : user.getAsJsonArray("attendances"))
			count += e.getAsJsonObject().get("signed").getAsBoolean() ? 0 : 1;
		return count;
	}

	private static List<JsonObject> sessions(JsonObject user, boolean sa) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : user.getAsJsonArray("attendances")) {
			if (str(e.getAsJsonObject(), "kind").equals("SA") == sa)
				list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonObject session(JsonObject user, String id, boolean sa) {
		for (JsonObject session : sessions(user, sa)) {
			if (str(session, "sessionIDAS").equals(id))
				return session;
		}
		return null;
	}

	private static String imagePath(JsonObject user, JsonObject session) {
		return "/files/signatures/" + str(user, "id") + "-" + str(session, "sessionIDAS") + ".png";
	}

	/** The link of the user's signature of the session, "" while it is not signed. */
	private String image(JsonObject user, JsonObject session) {
		return session.get("signed").getAsBoolean() && data.uploads.containsKey(imagePath(user, session))
				? baseUrl + imagePath(user, session) : "";
	}
}
