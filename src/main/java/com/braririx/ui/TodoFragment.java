/*
 * Shows individual lessons inside a Browser view with its title header hidden. loadData builds the
 * data from a fixed cache path and the extra-large screen flag, then passes it straight to
 * updateView. updateView loads the start URL only while the browser has no URL.
 */
package com.braririx.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braririx.DataProviderCallback;
import com.braririx.R;
import com.braririx.Support;
import com.braririx.data.DataError;
import com.braririx.data.DataProvider;
import com.braririx.data.cache.ICacheContext;
import com.braririx.data.model.IndividualLessonsData;
import com.braririx.ui.individuallessons.IndividualLessonsFragment;
import com.braririx.ui.views.Browser;

public class TodoFragment extends IndividualLessonsFragment implements Browser.ErrorHandler {

    private Browser browser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);

        browser = (Browser) view.findViewById(R.id.browser);
        browser.setTitleHeaderVisiblity(View.GONE);
        // Download failures come back to onBrowserDownloadError for their message.
        browser.setErrorHandler(this);
        browser.setDownloader(Support.getWebDownloader(getActivity()));

        return view;
    }

    @Override
    public boolean loadData(DataProvider provider, DataProviderCallback callback) {
        // The screen-size flag goes into IndividualLessonsData.
        boolean isExtraLarge = Support.isExtraLarge(getActivity());

        // The cache context returns a constant path rather than one derived from the provider.
        IndividualLessonsData data = new IndividualLessonsData(new ICacheContext() {
            @Override
            public String getPath() {
                return "http://lessons.example";
            }
        }, isExtraLarge);
        // The view is updated synchronously, before returning, without using provider or callback.
        updateView(data);
        return true;
    }

    @Override
    public void updateView(IndividualLessonsData data) {
        // The null check covers calls before onCreateView; the URL check keeps a later loadData
        // from reloading a page that is already open.
        if (browser != null && browser.getURL() == null) {
            browser.setURL(data.getCacheContext(), data.getStartUrl());
        }
    }

    @Override
    public String onBrowserDownloadError(DataError error) {
        // Returns an empty string while the fragment is hidden, and the translated browser error
        // otherwise.
        return isVisible() ? Support.getTextService(getActivity()).getBrowserError(getActivity(), error) : "";
    }

    @Override
    public String getUrlForBrowser(IndividualLessonsData data) {
        return null;
    }
}
