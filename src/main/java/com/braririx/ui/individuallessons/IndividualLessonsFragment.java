/*
 * Base for the individual-lessons tabs: each tab is a fragment holding a cookie-enabled browser,
 * and the subclass builds its start URL in getUrlForBrowser from the shared IndividualLessonsData
 * and the user's session id. onAttach fetches the user, onCreateView sets up the browser, and
 * onActivityCreated hands the data object to setData, so setUrlData must be called before that
 * step. A page loads through updateView when the browser has no URL yet, or through refreshPage
 * when the host switches tabs.
 */
package com.braririx.ui.individuallessons;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braririx.Application;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.model.IndividualLessonsData;
import com.braririx.data.model.UserData;
import com.braririx.ui.base.BaseFragment;
import com.braririx.ui.views.Browser;
import com.braririx.ui.views.BrowserWithCookies;

/**
 * Generic View all other tab view will have to extend to configure their own
 * view.
 * 
 * 
 */
public abstract class IndividualLessonsFragment extends BaseFragment<IndividualLessonsData> implements Browser.ErrorHandler {

	protected BrowserWithCookies browser;
	protected UserData user;
	private IndividualLessonsData urlsDataHandler;
	private LinearLayout debugList;
	private ScrollView debugListContainer;

	/**
	 * Set through setIsFirstTab; a first tab loads its page on every refreshPage call.
	 */
	private boolean first;
	/**
	 * Raised by onCreateView so that a non-first tab skips exactly one refreshPage call after its
	 * view is built.
	 */
	private boolean temp = false;

	/**
	 * After initialisation of the {@link IndividualLessonsFragment} you have to
	 * set the {@link IndividualLessonsData} used by the
	 * {@link IndividualLessonsFragment} to build its URLs.
	 * 
	 * @param data
	 *            DataHandler used to build the URLs of the tabs.
	 */
	public void setUrlData(IndividualLessonsData data) {
		this.urlsDataHandler = data;
	}

	@Override
	public void onClose() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.fragment_browser_with_cookies, container, false);

		browser = (BrowserWithCookies) fragment.findViewById(R.id.browserWithCookies);
		browser.setTitleHeaderVisiblity(View.GONE);
		browser.setErrorHandler(this);
		browser.setDownloader(Support.getNoCacheWebDownloader(getActivity()));
		browser.doProperScale(); // Fit on screen
		browser.enableJavaScript(true);
		browser.enableBackButton(false);
		browser.clearCookies();
		debugList = (LinearLayout) browser.findViewById(R.id.debugList);
		debugListContainer = (ScrollView) browser.findViewById(R.id.debugListContainer);
		// The list of loaded URLs is shown only when enableDebugList is set, but refreshPage adds
		// to it either way.
		if (!enableDebugList)
			debugListContainer.setVisibility(View.GONE);
		else
			debugListContainer.setVisibility(View.VISIBLE);
		temp = true;
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		browser.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		browser.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		browser.enableCookies(true);
		// Precondition: setUrlData has run; the data object's request type and the object itself
		// go to setData.
		this.setData(this.urlsDataHandler.getRequestType(), urlsDataHandler);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		user = ((Application) activity.getApplication()).getDataProvider().getUserData();
	}

	@Override
	public void updateView(IndividualLessonsData data) {
		if (browser != null) {
			// A page already loaded is never replaced by a data update; only an empty browser
			// loads.
			if (browser.getURL() == null) {
				refreshPage(data);
			}
		}
	}

	public void refreshPage() {
		// Example for a non-first tab: onCreateView sets temp, the first call only clears it, and
		// the second call loads getData().
		if (first) {
			refreshPage(getData());
		} else {
			if (temp) {
				temp = false;
			} else
				refreshPage(getData());
		}
	}

	public void loadBlankPage() {
		if (browser != null) {
			browser.loadBlankPage();
		}
		if (this.debugList != null) {
			this.debugList.removeAllViews();
		}
	}

	/**
	 * Does nothing before onCreateView has made the browser; otherwise the URL is logged, cookies
	 * are cleared, then the page is set.
	 */
	private void refreshPage(IndividualLessonsData data) {
		if (browser != null) {
			debugListOfUrlsAddAtEnd(getUrlForBrowser(data));
			browser.clearCookies();
			browser.setURL(getUrlForBrowser(data));
		}
	}

	/**
	 * Generate url for inner browser module.
	 * 
	 * @param urlsDataHandler
	 *            Object used to manage and generate URL get for the dataService
	 *            provider.
	 * @return String URL target of the inner browser.
	 */
	public abstract String getUrlForBrowser(IndividualLessonsData urlsDataHandler);

	private boolean enableDebugList = false;

	private void debugListOfUrlsAddAtEnd(String url) {
		TextView tv = new TextView(getActivity());
		tv.setText(url);
		debugList.addView(tv);
	}

	@Override
	public String onBrowserDownloadError(DataError error) {
		// Only a visible tab returns an error text; hidden tabs return an empty string.
		return isVisible() ? Support.getTextService(getActivity()).getBrowserError(getActivity(), error) : "";
	}

	public void setIsFirstTab(boolean equals) {
		this.first = equals;
	}

	@Override
	public String currentPageName() {
		return "individuallesson";
	}

}
