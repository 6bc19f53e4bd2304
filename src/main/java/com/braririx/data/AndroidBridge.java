/*
 * Routes JavaScript calls from web pages to the activity that created the bridge, checking its
 * concrete type before each call. Only the subtitle route switches to the UI thread; the other two
 * call the activity directly on the calling thread.
 */
package com.braririx.data;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.braririx.ui.NewsItemActivity;
import com.braririx.ui.VocListAddActivity;
import com.braririx.ui.VocabularyActivity;

/**
 * Object exposed as "AndroidBridge" to the JavaScript of the web pages shown by the activity.
 * Each call is passed on to the activity that handles it; a call the activity does not handle is
 * ignored. The calls arrive on a background thread of the WebView.
 */
public class AndroidBridge {

	/**
	 * Set once in the constructor; its runtime type alone decides which of the three calls has any
	 * effect.
	 */
	private Activity activity;

	public AndroidBridge(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Called by a vocabulary page (getDom) with the texts of a word to add to the personal
	 * vocabulary.
	 */
	@JavascriptInterface
	public void addVocPerso(String totalTxt, String word, String translate, String example, int wordId) {
		if (activity instanceof VocabularyActivity) {
			((VocabularyActivity) activity).addVocPerso(totalTxt, word, translate, example, wordId);
		}
	}

	/**
	 * Called by the translation page of a subtitle word (addVoc) with the word, its translation
	 * read from the page, the examples and the source. The activity adds the word as it does for
	 * a page without player.
	 */
	@JavascriptInterface
	public void addVocPersoReversoSubtitle(final String word, final String trad, String exemples, final String source) {
		if (activity instanceof NewsItemActivity) {
			// Posting returns at once, so the JavaScript caller does not wait for the word to be
			// added; the final parameters let the Runnable capture them.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((NewsItemActivity) activity).addVocPersoSubtitle(word, trad, source);
				}
			});
		}
	}

	/**
	 * Called by the translation page (retrieveLabels) with the labels to fill in.
	 */
	@JavascriptInterface
	public void fillLbl(String inner) {
		// Unlike the subtitle call, this reaches the activity on the WebView's own thread.
		if (activity instanceof VocListAddActivity) {
			((VocListAddActivity) activity).fillLbl(inner);
		}
	}

}
