/*
 * Shows a grammar item's lesson page in a Browser view: onCreateView inflates the layout and sets
 * up the browser (title header hidden, this fragment as its error handler, a web downloader, pinch
 * zoom without on-screen buttons), and updateView, given the item, loads the lesson URL and sets
 * the activity title.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braririx.R;
import com.braririx.ScreenManager;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.model.GrammarItem;
import com.braririx.ui.views.Browser;

public class GrammarLessonFragment extends GrammarItemFragment implements Browser.ErrorHandler {

	private GrammarItem grammarItem;
	private Browser browser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browser, container,
				false);

		browser = (Browser) view.findViewById(R.id.browser);
		browser.setTitleHeaderVisiblity(View.GONE);
		browser.setErrorHandler(this);
		browser.setDownloader(Support.getWebDownloader(getActivity()));

		// Built-in zoom enables pinch gestures, while turning off display controls keeps the
		// on-screen zoom buttons hidden.
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setDisplayZoomControls(false);

		return view;
	}

	@Override
	public void updateView(GrammarItem grammarItem) {
		this.grammarItem = grammarItem;
		// The URL is set only while the browser has none, so repeated updateView calls keep the
		// current page instead of reloading it.
		if (browser.getURL() == null) {
			browser.setURL(grammarItem.getCacheContext(),
					grammarItem.getLessonurl());
		}

		getActivity().setTitle(
				Support.getText(getActivity(), "interface.atelier_grammaire",
						R.string.grammar_workshop));
	}

	@Override
	protected ScreenManager.Screen getScreen() {
		return ScreenManager.Screen.GrammarLesson;
	}

	@Override
	public void onClose() {
	}

	@Override
	public String onBrowserDownloadError(DataError error) {
		// Returns the localized error text only while the fragment is visible, and an empty string
		// otherwise.
		return isVisible() ? Support.getTextService(getActivity())
				.getBrowserError(getActivity(), error) : "";
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (grammarItem != null) {
            grammarItem.getLessonid();
        }
    }

    @Override
    public long currentCategory() {
        // Falls back to 0 until updateView has stored an item.
        if (grammarItem != null){
            return grammarItem.getLessonid();
        }else {
            return 0L;
        }
    }

    @Override
    public long currentNewsId() {
        return 0L;
    }

    @Override
    public String currentPageName() {
        return "grammarmainlesson";
    }
}
