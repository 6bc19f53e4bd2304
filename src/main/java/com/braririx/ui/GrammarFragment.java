/*
 * Shows a lesson's "points studied" page in an embedded Browser for one news feed entry. The feed
 * id is read from the "newsfeedid" argument, and the URL comes from the NewsItemDetails data when
 * it arrives. The fragment also acts as the browser's error handler, turning download errors into
 * localized messages, and it reports itself to the screen manager when resumed.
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
import com.braririx.data.model.NewsItemDetails;
import com.braririx.ui.views.Browser;

public class GrammarFragment extends
        NewsItemFragment implements Browser.ErrorHandler {

    private Browser browser;
    private long newsfeedid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Bundle.getLong returns 0 when the key is absent.
        newsfeedid = getArguments().getLong("newsfeedid");

        View rootView = inflater.inflate(R.layout.fragment_browser, container,
                false);
        browser = ((Browser) rootView.findViewById(R.id.browser));
        browser.setTitleHeaderVisiblity(View.GONE);
        browser.setErrorHandler(this);
        browser.setDownloader(Support
                .getWebDownloader(getActivity()));

        return rootView;
    }

    @Override
    public void updateView(NewsItemDetails data) {
        // The URL is only set while none is loaded yet, so later data refreshes do not reload or
        // reset the page.
        if (browser.getURL() == null)
            browser.setURL(data.getCacheContext(), data.getPointsStudiedURL());
    }

    @Override
    public void onResume() {
        super.onResume();
        Support.getScreenManager(getActivity()).showScreen(
                currentPageName(), currentNewsId(), currentCategory());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected ScreenManager.Screen getScreen() {
        return ScreenManager.Screen.PointsOfStudy;
    }

    @Override
    public String onBrowserDownloadError(DataError error) {
        // Returns an empty message while the fragment is not visible, so no error text is produced
        // for a hidden page.
        if (!isVisible())
            return "";

        return Support.getTextService(getActivity())
                .getBrowserError(getActivity(), error);
    }

    @Override
    public long currentNewsId() {
        return this.newsfeedid;
    }

    @Override
    public void onClose() {

    }

    @Override
    public String currentPageName() {
        return "pointsofstudy";
    }
}
