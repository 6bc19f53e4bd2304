/*
 * Shows the guidance page of a news item in an embedded Browser with its title header hidden. The
 * feed id comes from the fragment arguments, and the page URL comes from the item passed to
 * updateView. Download errors return localized text only while the fragment is visible.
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

public class GuidanceFragment extends NewsItemFragment implements Browser.ErrorHandler
{
	private Browser browser;
	private long newsfeedid;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();
		// Reads the id from the arguments under "newsfeedid"; Bundle.getLong yields 0 when the key
		// is absent.
		newsfeedid = bundle.getLong("newsfeedid");
		
		View view = inflater.inflate(R.layout.fragment_browser, container, false);
		browser = (Browser)view.findViewById(R.id.browser);
		browser.setTitleHeaderVisiblity(View.GONE);
		browser.setErrorHandler(this);
		browser.setDownloader(Support.getWebDownloader(getActivity()));
		return view;
	}
	
	public void updateView(NewsItemDetails item)
	{
		// Loads only the first time, so later updates with the same item don't reload the page.
		if (browser.getURL() == null)
			browser.setURL(item.getCacheContext(), item.getGuidanceURL());
	}

	@Override
	protected ScreenManager.Screen getScreen()
	{
		return ScreenManager.Screen.Guidance;
	}

	public void onClose()
	{
	}

	public String onBrowserDownloadError(DataError error)
	{
		// Returns an empty string while the fragment is hidden, so no localized error text is
		// built.
		return isVisible() ? Support.getTextService(getActivity()).getBrowserError(getActivity(), error) : "";
	}

	
	 @Override
	    public long currentNewsId()
	    {
	        // Reports the feed id read from the arguments.
	        return newsfeedid;
	    }
	    @Override
	    public String currentPageName()
	    {
	        return "guidance" ;
	    }
}
