/*
 * Stand-in for the app's backend server, which can't be had here: the pronunciation topics and the
 * scoring of the recordings the app uploads, computed from the recording and the model sound.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static standin.StandInData.str;
import static standin.StandInMethods.failure;
import static standin.StandInMethods.invalidSession;
import static standin.StandInMethods.success;

/**
 * prononciation2 (topics, groups and expressions of data/pronunciation.json for the user's taught
 * language, with the user's last result per expression as its "correction") and uploadSound (the
 * upload page, which scores the uploaded recording against the expression's model sound; the
 * speech recognition service it replaces is outside this project).
 *
 * The score compares voiced time and loudness: both sounds are cut into frames, a frame is voiced
 * when its RMS exceeds voiced_rms; length = smaller / larger voiced time, loudness = smaller /
 * larger mean RMS of the voiced frames; score = 100 * (length_weight * length + loudness_weight *
 * loudness). The words of the expression are laid over the model's voiced span in proportion to
 * their letters and over the recording from its first voiced frame: a word whose part of the
 * recording is less than half voiced is returned in "split" (a word to work on). The recording is
 * not recognised, so "original" is the expression's text.
 */
final class StandInPronunciation {
	private final StandInData data;
	private final String baseUrl;
	/** "userid/sentence_id" -> the last result of that user for that expression, for the run. */
	private final Map<String, JsonObject> results = new HashMap<>();

	StandInPronunciation(StandInData data, String baseUrl) {
		this.data = data;
		this.baseUrl = baseUrl;
	}

	/** All topics of the user's taught language, or only the one of theme_id when given. */
	JsonObject prononciation2(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		String themeId = p.containsKey("theme_id") ? p.get("theme_id") : "";
		JsonArray topics = new JsonArray();
		for (JsonElement e : data.pronunciation.getAsJsonArray("topics")) {
			JsonObject topic = e.getAsJsonObject();
			if (!str(topic, "language").equalsIgnoreCase(str(user, "taught_language"))
					|| !themeId.isEmpty() && !str(topic, "topicid").equals(themeId))
				continue;
			JsonObject out = new JsonObject();
			out.add("topicid", topic.get("topicid"));
			out.addProperty("title", str(topic, "title"));
			if (topic.has("other_title"))
				out.addProperty("other_title", str(topic, "other_title"));
			out.addProperty("img", link(str(topic, "img")));
			if (topic.has("groups")) {
				JsonArray groups = new JsonArray();
				for (JsonElement g : topic.getAsJsonArray("groups")) {
					JsonObject group = g.getAsJsonObject();
					JsonObject outGroup = new JsonObject();
					outGroup.add("groupeid", group.get("groupeid"));
					outGroup.addProperty("title", str(group, "title"));
					outGroup.add("expressions", expressions(user, group));
					groups.add(outGroup);
				}
				out.add("groups", groups);
			}
			if (topic.has("expressions"))
				out.add("expressions", expressions(user, topic));
			topics.add(out);
		}
		JsonObject content = new JsonObject();
		content.addProperty("introduction", str(data.pronunciation, "introduction"));
		content.add("topics", topics);
		JsonObject payload = new JsonObject();
		payload.addProperty("status", "success");
		payload.add("data", content);
		JsonObject a = success();
		a.add("payload", payload);
		return a;
	}

	private JsonArray expressions(JsonObject user, JsonObject parent) {
		JsonArray list = new JsonArray();
		for (JsonElement e : parent.getAsJsonArray("expressions")) {
			JsonObject expression = e.getAsJsonObject();
			JsonObject out = new JsonObject();
			out.add("sentence_id", expression.get("sentence_id"));
			out.addProperty("txt", str(expression, "txt"));
			out.addProperty("sound", link(str(expression, "sound")));
			out.addProperty("translation", str(expression.getAsJsonObject("translation"), str(user, "mothertongue")));
			JsonObject result = results.get(str(user, "id") + "/" + str(expression, "sentence_id"));
			if (result != null)
				out.add("correction", result.deepCopy());
			list.add(out);
		}
		return list;
	}

	/** Scores the "attachment" recording against the model sound of sentence_id and keeps the result. */
	JsonObject uploadSound(Map<String, String> p) {
		JsonObject user = data.sessionUser(p.get("sessionid"));
		if (user == null)
			return invalidSession();
		JsonObject expression = expression(p.get("sentence_id"));
		if (expression == null)
			return failure(1, "Unknown expression.");
		byte[] recording = StandInServer.upload("attachment");
		if (recording == null || recording.length < 2)
			return failure(1, "No recording received.");

		JsonObject config = data.pronunciation;
		short[] model;
		int modelRate;
		try {
			byte[] wav = Files.readAllBytes(new File(data.dir, str(expression, "sound")).toPath());
			ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
			modelRate = header.getInt(24);
			model = samples(wav, 44);
		} catch (IOException e) {
			return failure(1, e.getMessage());
		}
		Frames heard = new Frames(samples(recording, 0), config.get("recording_rate").getAsInt());
		Frames expected = new Frames(model, modelRate);

		double length = ratio(heard.voicedMillis(), expected.voicedMillis());
		double loudness = ratio(heard.voicedRms(), expected.voicedRms());
		double score = 100 * (config.get("length_weight").getAsDouble() * length
				+ config.get("loudness_weight").getAsDouble() * loudness);
		score = Math.round(score * 10) / 10.0;

		String txt = str(expression, "txt");
		JsonArray split = new JsonArray();
		int letters = txt.replace(" ", "").length();
		double spanMillis = expected.spanMillis();
		int before = 0;
		for (int start = 0; start < txt.length(); ) {
			int end = txt.indexOf(' ', start);
			if (end < 0)
				end = txt.length();
			String word = txt.substring(start, end);
			if (!word.isEmpty()) {
				double from = heard.firstVoicedMillis() + spanMillis * before / letters;
				before += word.length();
				double to = heard.firstVoicedMillis() + spanMillis * before / letters;
				if (heard.firstVoicedMillis() < 0 || heard.voicedShare(from, to) < 0.5) {
					JsonObject item = new JsonObject();
					item.addProperty("idx", start);
					item.addProperty("word", word);
					split.add(item);
				}
			}
			start = end + 1;
		}

		JsonObject result = new JsonObject();
		result.addProperty("score", score);
		result.addProperty("validated", score >= config.get("validated_from").getAsDouble() ? 1 : 0);
		result.addProperty("original", txt);
		result.addProperty("fromGoogle", "-");
		result.add("split", split);
		results.put(str(user, "id") + "/" + str(expression, "sentence_id"), result);

		JsonObject a = success();
		for (Map.Entry<String, JsonElement> field : result.entrySet())
			a.add(field.getKey(), field.getValue().deepCopy());
		return a;
	}

	private JsonObject expression(String sentenceId) {
		for (JsonElement t : data.pronunciation.getAsJsonArray("topics")) {
			JsonObject topic = t.getAsJsonObject();
			JsonArray lists = new JsonArray();
			if (topic.has("expressions"))
				lists.add(topic);
			if (topic.has("groups"))
				lists.addAll(topic.getAsJsonArray("groups"));
			for (JsonElement parent : lists) {
				for (JsonElement e : parent.getAsJsonObject().getAsJsonArray("expressions")) {
					if (str(e.getAsJsonObject(), "sentence_id").equals(sentenceId))
						return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** 16-bit little-endian samples from the given byte on. */
	private static short[] samples(byte[] bytes, int from) {
		short[] out = new short[Math.max(0, (bytes.length - from) / 2)];
		ByteBuffer.wrap(bytes, from, out.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
		return out;
	}

	/** The smaller over the larger; 0 when either is 0. */
	private static double ratio(double a, double b) {
		return a <= 0 || b <= 0 ? 0 : Math.min(a, b) / Math.max(a, b);
	}

	private String link(String path) {
		return path.isEmpty() ? "" : baseUrl + path;
	}

	/** A sound cut into frames of frame_ms, each with its RMS and whether it is voiced. */
	private final class Frames {
		private final double frameMillis = data.pronunciation.get("frame_ms").getAsDouble();
		private final double[] rms;
		private final boolean[] voiced;

		Frames(short[] samples, int rate) {
			int size = (int) Math.round(rate * frameMillis / 1000);
			int count = samples.length / size;
			double threshold = data.pronunciation.get("voiced_rms").getAsDouble();
			rms = new double[count];
			voiced = new boolean[count];
			for (int f = 0; f < count; f++) {
				double sum = 0;
				for (int i = f * size; i < (f + 1) * size; i++)
					sum += (double) samples[i] * samples[i];
				rms[f] = Math.sqrt(sum / size);
				voiced[f] = rms[f] > threshold;
			}
		}

		double voicedMillis() {
			int n = 0;
			for (boolean v : voiced)
				n += v ? 1 : 0;
			return n * frameMillis;
		}

		double voicedRms() {
			double sum = 0;
			int n = 0;
			for (int f = 0; f < rms.length; f++) {
				if (voiced[f]) {
					sum += rms[f];
					n++;
				}
			}
			return n == 0 ? 0 : sum / n;
		}

		/** Start of the first voiced frame, or -1 when nothing is voiced. */
		double firstVoicedMillis() {
			for (int f = 0; f < voiced.length; f++) {
				if (voiced[f])
					return f * frameMillis;
			}
			return -1;
		}

		/** From the start of the first voiced frame to the end of the last one. */
		double spanMillis() {
			int last = voiced.length - 1;
			while (last >= 0 && !voiced[last])
				last--;
			return last < 0 ? 0 : (last + 1) * frameMillis - firstVoicedMillis();
		}

		/** Share of the frames starting in [from, to) that are voiced; frames past the end count as unvoiced. */
		double voicedShare(double from, double to) {
			int first = (int) Math.ceil(from / frameMillis);
			int last = (int) Math.ceil(to / frameMillis);
			if (last <= first)
				return 1;
			int n = 0;
			for (int f = first; f < last; f++)
				n += f < voiced.length && voiced[f] ? 1 : 0;
			return (double) n / (last - first);
		}
	}
}
