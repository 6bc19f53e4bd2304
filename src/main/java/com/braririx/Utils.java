/*
 * Static helpers whose only shared state is a few public static flags and the default
 * SharedPreferences, reached through Application.getContext. Most helpers stand alone: resource
 * and pixel conversions, view helpers, string tidying, word edit distance, regex rewriting of HTML
 * from the server, selection queries over Glist<SelectableItem>, and date, slot and duration
 * formatting. A few work together. retrieveLibelleReverso and cleanReversoContent walk the same
 * tag pattern with the same rank numbering, so their ids agree. The long and day date formats take
 * their locale from forceLocale, and slots formats its times with hourFor.
 */
package com.braririx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.braririx.data.DataError;
import com.braririx.data.WebServiceRequest;
import com.braririx.data.API.User;
import com.braririx.data.model.Community;
import com.braririx.data.model.Glist;
import com.braririx.data.model.NewsTheme;
import com.braririx.data.model.SelectableItem;
import com.braririx.data.model.Slot;
import com.braririx.ui.dialog.ImageAndColor;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens and the data layer: resources and screen metrics, text
 * formatting, selectable lists, lesson dates and slots, and the HTML of the dictionary pages.
 */
public class Utils {

	/**
	 * Told when an expand or collapse animation has ended.
	 */
	public interface CallbackInterface {
		void onAnimationFinish();
	}

	/**
	 * The "extra" code of the last MediaPlayer error, read when the error is reported.
	 */
	public static int extras;

	/**
	 * Questions answered in the running quiz; reset when a quiz starts.
	 */
	public static int quizAnswersCounter;

	/**
	 * Set once a grammar quiz has been opened; the grammar item screen then closes on resume.
	 */
	public static boolean isFromGrammarQuiz;

	/**
	 * Set when a vocabulary item screen opens, so its first test needs a confirmation.
	 */
	public static boolean isPopupOpen1stTime;

	// region Preferences and server

	/**
	 * The app's default preferences, reached through the application context (set in
	 * Application.onCreate), so callers need no Context.
	 */
	public static SharedPreferences getSP() {
		return PreferenceManager.getDefaultSharedPreferences(Application.getContext());
	}

	/**
	 * The server the user's account points to, as saved at login under "WSDOMAIN", or the built-in
	 * server when none was saved.
	 */
	public static String getWsDomain() {
		String ws = getSP().getString("WSDOMAIN", null);
		// A blank saved value counts as unset, through isEmpty.
		return isEmpty(ws) ? WebServiceRequest.WSDOMAIN : ws;
	}

	/**
	 * Subtitles are on unless the user switched them off in the player.
	 */
	public static boolean getDefautSubtitlesState() {
		// true is returned while the key has never been written.
		return getSP().getBoolean("switch_subtitles", true);
	}

	/**
	 * Subscribes to, or unsubscribes from, the push topic of a taught language. The topic is the
	 * language code itself, e.g. "ENG".
	 */
	public static void fcmTopicGestionForLe(boolean subscribe, String le) {
		if (subscribe)
			FirebaseMessaging.getInstance().subscribeToTopic(le);
		else
			FirebaseMessaging.getInstance().unsubscribeFromTopic(le);
	}

	/**
	 * Hands the error to the app's error handling on the UI thread, since request callbacks run on
	 * a network thread. A fragment already detached passes a null activity; nothing is shown then.
	 */
	public static void defaultErrorHandler(final Activity activity, final DataError error) {
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Support.handleError(activity, error, false);
			}
		});
	}

	// endregion

	// region Resources and screen

	public static int c(Context context, int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}

	public static Drawable d(Context context, int drawableRes) {
		return ContextCompat.getDrawable(context, drawableRes);
	}

	public static String s(Context context, int stringRes) {
		return context.getString(stringRes);
	}

	/**
	 * The dimension in pixels, unrounded.
	 */
	public static float dim(Context context, int dimenRes) {
		return context.getResources().getDimension(dimenRes);
	}

	/**
	 * The dimension in whole pixels, for margins, paddings and view sizes.
	 */
	public static int dimPx(Context context, int dimenRes) {
		return context.getResources().getDimensionPixelSize(dimenRes);
	}

	public static int dpToPixels(Context context, int dp) {
		// Rounded to the nearest pixel: at density 2.625, 8 dp (21.0) gives 21 and 5 dp (13.125)
		// gives 13. The adapters' own dp helpers truncate instead.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static DisplayMetrics getScreenSize(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int screenWidth(Activity activity) {
		return getScreenSize(activity).widthPixels;
	}

	/**
	 * A share of the screen width, e.g. 33.3 on a 1080 px wide screen gives 359 px. A negative
	 * percent gives a negative offset.
	 */
	public static int percentWidthToPixels(Context context, double percent) {
		return (int) (getScreenSize(context).widthPixels * percent / 100.0);
	}

	/**
	 * Same as percentWidthToPixels but on the height, e.g. 50 on a 1920 px tall screen gives 960.
	 */
	public static int percentHeightToPixels(Context context, double percent) {
		return (int) (getScreenSize(context).heightPixels * percent / 100.0);
	}

	/**
	 * Recolours the view's shape background. The drawable is mutated first, so views that share
	 * one drawable resource keep their own colour.
	 */
	public static void roundViewWithColor(View view, int colorRes, Context context) {
		try {
			// The cast fails for a background that is not a GradientDrawable, and a null
			// background fails on mutate; both are swallowed and the view is left unchanged.
			GradientDrawable shape = (GradientDrawable) view.getBackground().mutate();
			shape.setColor(c(context, colorRes));
		} catch (Exception ignored) {
		}
	}

	/**
	 * An empty placeholder view, used as list header or footer.
	 */
	public static View getFakeView(Context context) {
		return new View(context);
	}

	/**
	 * Sets the text of the TextView with that id under parent, if there is one.
	 */
	public static void tryTextviewSet(String text, int id, View parent) {
		// findViewById searches parent and its descendants; a missing id changes nothing.
		TextView textView = (TextView) parent.findViewById(id);
		if (textView != null)
			textView.setText(text);
	}

	public static void setVersion(TextView view, Activity activity) {
		if (view != null)
			view.setText("v" + Support.getApplicationVersion(activity));
	}

	public static void hide_keyboard_from(Context context, View view) {
		// Uses the view's window token, so the view has to be attached to a window for the
		// keyboard to close.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void show_keyboard_from(Context context, View view) {
		// Focus comes first because showSoftInput acts only on the view that has focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Messages confirming that something was done. They, and texts flagged as a success, get the
	 * check icon in green; any other message (question, warning, error) gets the exclamation icon
	 * in orange.
	 */
	private static final List<String> SUCCESS_KEYS = Arrays.asList(
			"interface.mot_ajoute_dans_liste",
			"interface.cours_tel_form_book_success",
			"interface.mybooking_cancel_success",
			"interface.attendances_all_done",
			"interface.attendances_save",
			"interface.quizz_confirm1");

	public static ImageAndColor getImageAndColor(TranslateText text, Context context) {
		// A flagged text gets the check icon even if its key is not listed, and a listed key gets
		// it even if the text is not flagged.
		if (text.isSuccess() || SUCCESS_KEYS.contains(text.getKey()))
			return new ImageAndColor(d(context, R.drawable.popup_icon_check), c(context, R.color.GREEN));
		return new ImageAndColor(d(context, R.drawable.popup_icon_exclamation), c(context, R.color.ORANGE));
	}

	/**
	 * Opens a hidden view or closes a visible one by animating its height over duration ms. An
	 * opened view ends with a wrap_content height; a closed one ends GONE. The callback runs when
	 * the animation is over.
	 */
	public static void expand(final View view, int duration, final CallbackInterface callback) {
		// The direction comes from visibility: anything not VISIBLE (INVISIBLE or GONE) opens.
		final boolean opening = view.getVisibility() != View.VISIBLE;
		// Measured at the parent's current width with unbounded height, which gives the full
		// wrap-content height to open to. The parent has to be laid out already, or its width is
		// 0.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Closing starts from the height currently on screen.
		int from = opening ? 0 : view.getHeight();
		int to = opening ? view.getMeasuredHeight() : 0;

		// The height is forced to the start value before VISIBLE, so an opening view appears at 0
		// px instead of flashing at full size.
		view.getLayoutParams().height = from;
		view.setVisibility(View.VISIBLE);
		view.requestLayout();

		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame sets an exact pixel height, e.g. from 0 to 300 px over the given
				// duration.
				view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				view.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!opening)
					view.setVisibility(View.GONE);
				// Back to wrap_content, so an opened view resizes with later content changes; a
				// closed view is already GONE, so the change does not show.
				view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.requestLayout();
				if (callback != null)
					callback.onAnimationFinish();
			}
		});
		animator.start();
	}

	/**
	 * Turns the bitmap upright (and unmirrored) according to the EXIF orientation of its file.
	 */
	public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
		// The EXIF data is read from the file at path; an unreadable file throws IOException.
		ExifInterface exif = new ExifInterface(path);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.preScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.preScale(1, -1);
				break;
			// Transpose and transverse: preScale puts the mirror before the rotation, so the
			// pixels are mirrored first and then rotated.
			case ExifInterface.ORIENTATION_TRANSPOSE:
				matrix.postRotate(90);
				matrix.preScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				matrix.postRotate(270);
				matrix.preScale(-1, 1);
				break;
			default:
				// Normal or unknown orientation returns the same bitmap object, not a copy.
				return bitmap;
		}
		// The rotated cases always give a new bitmap; filter true smooths the transformed pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// endregion

	// region Text

	/**
	 * Null, empty and blank strings are empty.
	 */
	public static boolean isEmpty(String s) {
		// trim removes characters up to U+0020, so a string of only spaces, tabs or newlines is
		// empty.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * First letter in upper case, the rest in lower case: "SE CONNECTER" gives "Se connecter".
	 */
	public static String firstUCase(String s) {
		if (s == null || s.length() == 0)
			return s;
		// toUpperCase and toLowerCase without arguments use the default locale.
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	/**
	 * firstUCase without the trailing colon or dot of a form label: "ANCIEN MOT DE PASSE :" gives
	 * "Ancien mot de passe".
	 */
	public static String firstUCaseNoDot(String s) {
		if (s == null)
			return null;
		// Any run of whitespace, dots and colons at the end is stripped first, e.g. "Email : ."
		// becomes "Email" before the case is changed.
		return firstUCase(s.replaceAll("[\\s.:]+$", ""));
	}

	/**
	 * Only the first letter is put in upper case; the rest is kept: "iPhone app" gives "IPhone
	 * app", "save" gives "Save".
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0)
			return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Longest text sent for a personal vocabulary field.
	 */
	private static final int MAX_CAR = 255;

	/**
	 * The text cut to MAX_CAR characters; null gives "".
	 */
	public static String maxCar(String s) {
		if (s == null)
			return "";
		// e.g. a 300-character text keeps its first 255 characters.
		return s.length() > MAX_CAR ? s.substring(0, MAX_CAR) : s;
	}

	/**
	 * At least 8 characters, with at least one letter and one digit.
	 */
	public static boolean paswordIsValid(String password) {
		if (password == null || password.length() < 8)
			return false;
		boolean letter = false, digit = false;
		// Other characters, such as symbols or spaces, neither help nor hurt: "abcdefg1" passes,
		// while "abcdefgh" fails for lack of a digit.
		for (char ch : password.toCharArray()) {
			if (Character.isLetter(ch))
				letter = true;
			else if (Character.isDigit(ch))
				digit = true;
		}
		return letter && digit;
	}

	/**
	 * Word-level edit distance between the expected sentence and what was heard: the number of
	 * words to insert, delete or replace. Case and punctuation are ignored, so "Hello, world!"
	 * and "hello word" are 1 apart.
	 */
	public static int phraseDistance(String expected, String heard) {
		String[] a = words(expected);
		String[] b = words(heard);
		// Two rows of the usual dynamic-programming table: previous[j] is the distance from the
		// first i-1 words of a to the first j words of b.
		int[] previous = new int[b.length + 1];
		int[] current = new int[b.length + 1];
		// Row 0: turning no words into j words costs j insertions.
		for (int j = 0; j <= b.length; j++)
			previous[j] = j;
		for (int i = 1; i <= a.length; i++) {
			current[0] = i;
			for (int j = 1; j <= b.length; j++) {
				int cost = a[i - 1].equals(b[j - 1]) ? 0 : 1;
				// The cheapest of an insertion, a deletion, or a match or substitution.
				current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
			}
			// The rows are swapped rather than allocated again; after the loop, previous holds the
			// last row.
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		// "hello world" against "hello word" ends at 1, one substitution. An empty expected
		// sentence gives the number of words heard.
		return previous[b.length];
	}

	private static String[] words(String s) {
		// Lower-cases the text, then turns everything except letters, digits, apostrophes and
		// whitespace into spaces, so "Hello, world!" becomes "hello  world" before the split.
		String cleaned = s == null ? "" : s.toLowerCase().replaceAll("[^\\p{L}\\p{N}'\\s]", " ").trim();
		// Splitting an empty string would give one empty word, hence the explicit empty array.
		return cleaned.length() == 0 ? new String[0] : cleaned.split("\\s+");
	}

	/**
	 * A forum text as shown: the HTML message, preceded by the writer's original text struck
	 * through when a correction changed it.
	 */
	public static CharSequence getCorrection(Context context, String original, String message) {
		Spanned corrected = Html.fromHtml(message == null ? "" : message);
		// No strike-through when there is no original or when the correction left it unchanged
		// after trimming. The raw strings are compared, so a difference in markup alone counts as
		// a change.
		if (isEmpty(original) || original.trim().equals(message == null ? "" : message.trim()))
			return corrected;

		// The original is rendered as HTML and flattened to plain text, so only the strike-through
		// and grey spans style it.
		SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(original).toString().trim());
		builder.setSpan(new StrikethroughSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(c(context, R.color.MID_GREY)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append("\n");
		builder.append(corrected);
		return builder;
	}

	/**
	 * A thread title from the translations may carry HTML line breaks; they become new lines.
	 */
	public static String splitTitleThread(String title) {
		if (title == null)
			return null;
		// Case-insensitive, matching <br>, <BR/> and <br /> alike.
		return title.replaceAll("(?i)<br\\s*/?>", "\n").trim();
	}

	// endregion

	// region HTML pages

	/**
	 * Redirects the page's calls to the JavaScript function fn to the getDom function the
	 * vocabulary screen appends, which reads the texts of the given element ids and hands them to
	 * the app.
	 */
	public static String catchJsCall(String content, String fn) {
		// \b leaves longer names that end in fn untouched, and Pattern.quote keeps regex
		// characters in fn literal; e.g. fn "show" turns "show (a, b)" into "getDom(a, b)".
		return content.replaceAll("\\b" + Pattern.quote(fn) + "\\s*\\(", "getDom(");
	}

	/**
	 * The pages are loaded without a base URL, so root-relative image sources ("/img/a.png") are
	 * made absolute on the user's server.
	 */
	public static String fixLinkImages(String content) {
		// (?!/) skips protocol-relative sources such as "//host/a.png", and quoteReplacement keeps
		// a dollar sign or backslash in the domain literal. For example, src="/img/a.png" with
		// domain D becomes src="D/img/a.png".
		return content.replaceAll("src=([\"'])/(?!/)", "src=$1" + Matcher.quoteReplacement(getWsDomain()) + "/");
	}

	/**
	 * Opening tags of the translation elements of a dictionary entry: those with a class starting
	 * with "trad" or a class "translation". Group 1 is the tag name, group 2 its attributes.
	 */
	private static final Pattern REVERSO_LABEL_TAG = Pattern.compile("<([a-zA-Z][a-zA-Z0-9]*)(\\s[^>]*\\bclass\\s*=\\s*[\"'][^\"']*\\b(?:trad[\\w-]*|translation)\\b[^\"']*[\"'][^>]*)>");
	/**
	 * Applied only to the attribute text of group 2; its own group 1 is the id value.
	 */
	private static final Pattern ID_ATTRIBUTE = Pattern.compile("\\sid\\s*=\\s*[\"']([^\"']+)[\"']");
	private static final String REVERSO_LABEL_ID = "lbl7s";

	/**
	 * The ids of the translation elements, as cleanReversoContent(data, 0) leaves them, joined
	 * with "#" (e.g. "lbl7s0#tr2"). An element that has no id is given "lbl7s" plus its rank.
	 */
	public static String retrieveLibelleReverso(String data) {
		StringBuilder ids = new StringBuilder();
		Matcher tag = REVERSO_LABEL_TAG.matcher(data);
		int rank = 0;
		// Every matched tag gets a rank, whether or not it has an id, so the ranks line up with
		// cleanReversoContent's. For example, tags without an id, with id="tr2" and without an id
		// give "lbl7s0#tr2#lbl7s2".
		while (tag.find()) {
			Matcher id = ID_ATTRIBUTE.matcher(tag.group(2));
			if (ids.length() > 0)
				ids.append("#");
			ids.append(id.find() ? id.group(1) : REVERSO_LABEL_ID + rank);
			rank++;
		}
		return ids.toString();
	}

	/**
	 * A dictionary entry ready for a WebView: images made absolute and the page fitted to the
	 * screen width. Mode 0 (the add-word screen) also gives every translation element an id, so
	 * the labels named by retrieveLibelleReverso can be read; mode 1 (a row of the list) shows the
	 * entry only.
	 */
	public static String cleanReversoContent(String data, int mode) {
		String content = data;
		if (mode == 0) {
			StringBuffer tagged = new StringBuffer();
			Matcher tag = REVERSO_LABEL_TAG.matcher(content);
			int rank = 0;
			while (tag.find()) {
				String replacement = tag.group(0);
				// A tag that already has an id keeps it; only the others get lbl7s plus their
				// rank.
				if (!ID_ATTRIBUTE.matcher(tag.group(2)).find())
					replacement = "<" + tag.group(1) + " id=\"" + REVERSO_LABEL_ID + rank + "\"" + tag.group(2) + ">";
				// quoteReplacement stops a $ or a backslash in the tag from being read as a group
				// reference.
				tag.appendReplacement(tagged, Matcher.quoteReplacement(replacement));
				rank++;
			}
			tag.appendTail(tagged);
			content = tagged.toString();
		}
		content = fixLinkImages(content);
		// The viewport tag goes first so the WebView lays the page out at the device width.
		return "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" + content;
	}

	/**
	 * A translation page from the server, for a panel whose sound the app plays itself: the page's
	 * own audio players are taken out.
	 */
	public static String cleanReversoServerContent(String content) {
		// (?is) makes the match case-insensitive and lets the dot cross newlines; the lazy .*?
		// stops at the first closing tag, so each player is removed separately.
		return content.replaceAll("(?is)<audio\\b.*?</audio>", "")
				.replaceAll("(?is)<object\\b.*?</object>", "")
				.replaceAll("(?is)<embed\\b[^>]*>", "");
	}

	/**
	 * Takes out of the document the "see more" links that lead back to the document itself, i.e.
	 * links whose text holds the title. The app's own vocabulary, grammar and reverso links are
	 * kept.
	 */
	public static String cleanSeeMore(String html, String title) {
		// The lazy (.*?) pairs each <a> with the nearest </a> after it.
		Pattern link = Pattern.compile("(?is)<a\\b([^>]*)>(.*?)</a>");
		Matcher matcher = link.matcher(html);
		StringBuffer result = new StringBuffer();
		// title has to be non-null. An empty title is contained in every link text, so every link
		// other than the app's own would be removed.
		String lowerTitle = title.trim().toLowerCase();
		while (matcher.find()) {
			String attributes = matcher.group(1);
			// Inner tags are stripped before the comparison, so <a><b>Title</b> more</a> still
			// matches the title.
			String text = matcher.group(2).replaceAll("<[^>]*>", "").trim().toLowerCase();
			boolean appLink = attributes.contains("vocabulary:") || attributes.contains("grammar:") || attributes.contains("reverso:");
			// A removed link leaves nothing behind, its text included.
			String replacement = (!appLink && text.contains(lowerTitle)) ? "" : matcher.group(0);
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * The language a dictionary page is translated into: the user's interface language, or,
	 * when it is the language being learnt, the default language (French when that is the one
	 * learnt).
	 */
	public static String getReversoSLUSwitchLeAndLi(String le, String li, Context context) {
		// The comparison ignores case: li "eng" with le "ENG" counts as the same language. An
		// empty li also falls through to the default.
		if (!isEmpty(li) && !li.equalsIgnoreCase(le))
			return li;
		return Settings.DEFAULT_LANGUAGE.equalsIgnoreCase(le) ? "FRE" : Settings.DEFAULT_LANGUAGE;
	}

	// endregion

	// region Selectable lists

	/**
	 * Copies of the items, so the copy's selection can change without touching the originals.
	 */
	public static List<SelectableItem> cloneList(List<SelectableItem> list) {
		List<SelectableItem> clone = new ArrayList<SelectableItem>();
		// Each item goes through SelectableItem's copy constructor, and the list itself is new, so
		// adding or removing items leaves the original list untouched.
		for (SelectableItem item : list)
			clone.add(new SelectableItem(item));
		return clone;
	}

	/**
	 * The first selected item, or null.
	 */
	public static SelectableItem wsListSelected(Glist<SelectableItem> list) {
		// When several items are selected, iteration order decides which one is returned.
		for (SelectableItem item : list.getList()) {
			if (item.getSelected())
				return item;
		}
		return null;
	}

	/**
	 * The ids of the selected items joined with separator, e.g. "1,3", as the web services take
	 * them; null when nothing is selected.
	 */
	public static String wsListSelected(Glist<SelectableItem> list, String separator) {
		StringBuilder ids = null;
		for (SelectableItem item : list.getList()) {
			if (item.getSelected()) {
				// The builder is created on the first match, which is how "nothing selected" gives
				// null rather than ""; the separator goes only between ids.
				if (ids == null)
					ids = new StringBuilder();
				else
					ids.append(separator);
				ids.append(item.getId());
			}
		}
		return ids == null ? null : ids.toString();
	}

	/**
	 * The labels of the selected items joined with separator; null when nothing is selected.
	 */
	public static String wsListSelectedLabel(Glist<SelectableItem> list, String separator) {
		StringBuilder labels = null;
		for (SelectableItem item : list.getList()) {
			if (item.getSelected()) {
				if (labels == null)
					labels = new StringBuilder();
				else
					labels.append(separator);
				labels.append(item.getLabel());
			}
		}
		return labels == null ? null : labels.toString();
	}

	/**
	 * The label of the first selected item, or null.
	 */
	public static String wsListFirstSelectedLabel(Glist<SelectableItem> list) {
		SelectableItem item = wsListSelected(list);
		return item == null ? null : item.getLabel();
	}

	/**
	 * The selected item, or the first one when none is selected (null for an empty list).
	 */
	public static SelectableItem wsListSelectedOrFirst(Glist<SelectableItem> list) {
		SelectableItem item = wsListSelected(list);
		// An empty list with no selection gives null.
		if (item == null && list.getList().size() > 0)
			item = list.getList().get(0);
		return item;
	}

	/**
	 * Selects the country whose id is countryCode and returns it; null when there is none.
	 */
	public static SelectableItem wsListSelectedCountry(Glist<SelectableItem> list, String countryCode) {
		for (SelectableItem item : list.getList()) {
			// countryCode is trimmed but the ids are not. Other items keep their selection, so a
			// single choice needs resetSelectable first.
			if (item.getId().equalsIgnoreCase(countryCode.trim())) {
				item.setSelected(true);
				return item;
			}
		}
		return null;
	}

	/**
	 * In a country list, the country of the user's other phone (country_code2), or null; for a
	 * user without one, the list's selected country.
	 */
	public static SelectableItem wsListOtherPhoneSelected(Glist<SelectableItem> list) {
		String code = User.getInstance().getCountryCode2();
		// An empty code means the user has no other phone.
		if (code.isEmpty())
			return wsListSelected(list);
		for (SelectableItem item : list.getList()) {
			if (item.getId().equalsIgnoreCase(code))
				return item;
		}
		// A code that is not in the list gives null, not the selected item.
		return null;
	}

	/**
	 * Makes the country of the user's other phone the only selected item of the list.
	 */
	public static void selectOtherPhone(Glist<SelectableItem> list) {
		String code = User.getInstance().getCountryCode2();
		// Every other item is deselected, so an empty or unknown code leaves nothing selected.
		for (SelectableItem item : list.getList())
			item.setSelected(item.getId().equalsIgnoreCase(code));
	}

	public static void selectAll(Glist<SelectableItem> list) {
		for (SelectableItem item : list.getList())
			item.setSelected(true);
	}

	public static void resetSelectable(Glist<SelectableItem> list) {
		for (SelectableItem item : list.getList())
			item.setSelected(false);
	}

	/**
	 * A single-choice list back to its first entry (e.g. "any difficulty").
	 */
	public static void resetDropDownSelectable(Glist<SelectableItem> list) {
		// An empty list is left as it is.
		for (int i = 0; i < list.getList().size(); i++)
			list.getList().get(i).setSelected(i == 0);
	}

	public static int getNbActiveCommunities(Glist<Community> communities) {
		int nb = 0;
		if (communities != null) {
			for (Community community : communities.getList()) {
				if (community.getChecked())
					nb++;
			}
		}
		return nb;
	}

	/**
	 * desc followed by one " name ;" per checked community, the names in color. Example: desc
	 * "D", checked "X" and "Y" give "D X ; Y ;".
	 */
	public static Spannable getMyCommunitiesAsString(String desc, Glist<Community> communities, int color) {
		StringBuilder names = new StringBuilder();
		if (communities != null) {
			for (Community community : communities.getList()) {
				if (community.getChecked())
					names.append(String.format(" %s ;", community.getName()));
			}
		}
		SpannableString text = new SpannableString(desc + names);
		// The colour starts at the end of desc, so the span covers only the names; with nothing
		// checked, the span is empty.
		text.setSpan(new ForegroundColorSpan(color), desc.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	/**
	 * The themes with their flags as saved under "listthemes":
	 * {"list":[{"themeid":..,"theme":..,"themeicon":..,"checked":..}]}.
	 */
	public static String listThemeToJson(Glist<NewsTheme> themes) {
		JSONObject json = new JSONObject();
		try {
			JSONArray list = new JSONArray();
			for (NewsTheme theme : themes.getList()) {
				JSONObject item = new JSONObject();
				item.put("themeid", theme.getThemeid());
				item.put("theme", theme.getTitle());
				item.put("themeicon", theme.getImg());
				item.put("checked", theme.getChecked());
				list.put(item);
			}
			json.put("list", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// endregion

	// region Dates, slots and durations

	/**
	 * Day format of the lesson web services, both ways, e.g. "25/03/2024".
	 */
	private static final String WS_DATE_FORMAT = "dd/MM/yyyy";

	/**
	 * Other day formats met in server data: ISO days and the server's long dates.
	 */
	private static final String[] OTHER_DATE_FORMATS = {"yyyy-MM-dd", "MMMM, dd yyyy HH:mm:ss"};

	public static String wsSlotsFor(Date date) {
		// A new formatter on every call, since SimpleDateFormat instances are not thread-safe;
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat(WS_DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * The day of a server date string; null when it is missing or not a date.
	 */
	public static Date critDateFor(String date) {
		if (isEmpty(date))
			return null;
		try {
			// WS_DATE_FORMAT is tried first, then each other format in order, and the first that
			// parses wins; e.g. "2024-03-25" fails dd/MM/yyyy at the dash and is then read by
			// yyyy-MM-dd.
			return new SimpleDateFormat(WS_DATE_FORMAT, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			for (String format : OTHER_DATE_FORMATS) {
				try {
					return new SimpleDateFormat(format, Locale.ENGLISH).parse(date.trim());
				} catch (ParseException ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * The slots of a day as the booking grid shows them, before their availability is known:
	 * from the account's first start time, one every time_length minutes, the last one ending by
	 * time_max (the values are minutes from midnight; their sign is not used). Ids count from 1;
	 * labels, from and to are "HH:mm". Without an account the default is 06:00 to 23:30 in 30
	 * minute slots.
	 */
	public static Glist<Slot> slots(UserService.UserAccount account) {
		// All three values go through Math.abs; a zero length would never advance the loop below,
		// hence the 30 minute fallback.
		int min = account != null ? Math.abs(account.getTime_min()) : 6 * 60;
		int max = account != null ? Math.abs(account.getTime_max()) : 23 * 60 + 30;
		int length = account != null ? Math.abs(account.getTime_length()) : 30;
		if (length == 0)
			length = 30;

		Glist<Slot> list = new Glist<Slot>();
		int id = 1;
		// min 600, max 720 and length 30 give 10:00 - 10:30 up to 11:30 - 12:00, four slots with
		// ids 1 to 4. A slot that would end after max is left out, and a max below min gives an
		// empty list.
		for (int start = min; start + length <= max; start += length) {
			String from = hourFor(start);
			String to = hourFor(start + length);
			Slot slot = new Slot(id, from + " - " + to, 0);
			slot.set(from, to);
			list.getList().add(slot);
			id++;
		}
		return list;
	}

	private static String hourFor(int minutes) {
		// Hours wrap at 24, so 1440 prints 00:00; 630 gives 10:30.
		return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
	}

	/**
	 * Three-letter codes of the app (ISO 639-2/B) whose ISO 639-2/T form differs.
	 */
	private static final Map<String, String> BIBLIOGRAPHIC_TO_TERMINOLOGY = new HashMap<String, String>();

	static {
		String[][] pairs = {{"ALB", "sqi"}, {"ARM", "hye"}, {"BAQ", "eus"}, {"BUR", "mya"}, {"CHI", "zho"},
				{"CZE", "ces"}, {"DUT", "nld"}, {"FRE", "fra"}, {"GEO", "kat"}, {"GER", "deu"}, {"GRE", "ell"},
				{"ICE", "isl"}, {"MAC", "mkd"}, {"MAY", "msa"}, {"MAO", "mri"}, {"PER", "fas"}, {"RUM", "ron"},
				{"SLO", "slk"}, {"TIB", "bod"}, {"WEL", "cym"}};
		for (String[] pair : pairs)
			BIBLIOGRAPHIC_TO_TERMINOLOGY.put(pair[0], pair[1]);
	}

	/**
	 * The locale of the user's interface language, so month and day names follow it rather than
	 * the device; the device locale while no user language is known.
	 */
	public static Locale forceLocale() {
		// With no user, or a blank LI, the device locale is used.
		String li = User.getInstance() != null ? User.getInstance().getLI() : null;
		if (isEmpty(li))
			return Locale.getDefault();
		String code = li.trim().toUpperCase(Locale.US);
		// Codes whose terminology form differs are mapped first, e.g. "GER" becomes "deu"; the
		// others are just lower-cased, e.g. "ENG" becomes "eng".
		String iso3 = BIBLIOGRAPHIC_TO_TERMINOLOGY.containsKey(code) ? BIBLIOGRAPHIC_TO_TERMINOLOGY.get(code) : code.toLowerCase(Locale.US);
		// A linear search of the two-letter ISO languages for one whose three-letter code matches;
		// a language whose getISO3Language throws MissingResourceException is skipped.
		for (String language : Locale.getISOLanguages()) {
			Locale locale = new Locale(language);
			try {
				if (locale.getISO3Language().equals(iso3))
					return locale;
			} catch (java.util.MissingResourceException ignored) {
			}
		}
		// An unknown code falls back to the device locale as well.
		return Locale.getDefault();
	}

	/**
	 * e.g. "Tuesday 26 March 2024".
	 */
	private static String longDate(Date date) {
		// %1$ reuses the single date argument for every field; capitalize handles locales whose
		// day names are lower-case, e.g. French "mardi" becomes "Mardi".
		return capitalize(String.format(forceLocale(), "%1$tA %1$te %1$tB %1$tY", date));
	}

	/**
	 * e.g. "Tuesday 26 March".
	 */
	private static String dayDate(Date date) {
		return capitalize(String.format(forceLocale(), "%1$tA %1$te %1$tB", date));
	}

	/**
	 * The chosen day and slot of a booking filter, e.g. "Tuesday 26 March, 10:00 - 10:30".
	 */
	public static String stringFor(Context context, Date date, Slot slot) {
		String day = dayDate(date);
		// Without a slot only the day is returned, e.g. "Tuesday 26 March".
		if (slot == null)
			return day;
		return String.format("%s, %s - %s", day, slot.getFrom(), slot.getTo());
	}

	/**
	 * A booked lesson, e.g. "Tuesday 26 March 2024, 10:00 - 10:30".
	 */
	public static String stringForMyBooking(Activity activity, Date date, Slot slot) {
		// Unlike stringFor, this reads slot without a null check, so a slot is required.
		return String.format("%s, %s - %s", longDate(date), slot.getFrom(), slot.getTo());
	}

	public static String stringForMyBookingDate(Activity activity, Date date) {
		return longDate(date);
	}

	public static String stringMoreBookFor(Activity activity, Date date) {
		return longDate(date);
	}

	public static String stringMoreSlot(Activity activity, Date date) {
		return dayDate(date);
	}

	/**
	 * A duration in minutes, e.g. "2 h 05 min" or "45 min" with the short units, "2 hours 5
	 * minutes" with the full ones.
	 */
	public static String minutesToString(Activity activity, int minutes, boolean fullUnits) {
		int hours = minutes / 60;
		int rest = minutes % 60;
		if (fullUnits) {
			// rest 0 or 1 takes the singular KEY_MINUTE, so 120 minutes gives 2, the hours text, 0
			// and the singular minute text.
			String minuteUnit = Support.getText(activity, rest > 1 ? TextService.KEY_MINUTES : TextService.KEY_MINUTE, R.string.empty);
			if (hours == 0)
				return String.format("%d %s", rest, minuteUnit);
			String hourUnit = Support.getText(activity, hours > 1 ? TextService.KEY_HOURS : TextService.KEY_HOUR, R.string.empty);
			// Full units never pad the minutes: 125 gives "2 hours 5 minutes". The short form
			// below pads them to two digits.
			return String.format("%d %s %d %s", hours, hourUnit, rest, minuteUnit);
		}
		String minuteUnit = Support.getText(activity, TextService.KEY_MIN_MINUTE, R.string.empty);
		if (hours == 0)
			return String.format("%d %s", rest, minuteUnit);
		String hourUnit = Support.getText(activity, TextService.KEY_MIN_HOUR, R.string.empty);
		// e.g. 125 gives "2 h 05 min" and 45 gives "45 min" with the short unit texts.
		return String.format("%d %s %02d %s", hours, hourUnit, rest, minuteUnit);
	}

	/**
	 * A compact duration for a chart axis: "45min", "2h" or "2h05" (short units), or with the full
	 * unit names.
	 */
	public static String graphminutesToString(Activity activity, int minutes, boolean fullUnits) {
		int hours = minutes / 60;
		int rest = minutes % 60;
		if (hours == 0)
			return String.format("%d%s", rest, Support.getText(activity, fullUnits ? TextService.KEY_MINUTES : TextService.KEY_MIN_MINUTE, R.string.empty));
		String hourUnit = Support.getText(activity, fullUnits ? TextService.KEY_HOURS : TextService.KEY_MIN_HOUR, R.string.empty);
		// Whole hours drop the minutes: 120 gives "2h" and 125 gives "2h05". Once there are hours,
		// the minute unit is never written.
		if (rest == 0)
			return String.format("%d%s", hours, hourUnit);
		return String.format("%d%s%02d", hours, hourUnit, rest);
	}

	// endregion
}
