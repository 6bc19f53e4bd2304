package com.braririx.ui.individuallessons;

import android.os.Bundle;
import android.util.Log;

import com.braririx.data.model.IndividualLessonsData;
import com.braririx.ui.views.BrowserWithCookies;
import com.braririx.ui.views.TabView;

/**
 * Tab showing the lesson booking page.
 * 
 * 
 */
public class IndividualLessonsBooking extends IndividualLessonsFragment implements BrowserWithCookies.InnerURLLoadingListener {

	private boolean isActive = false;
	private String historyTabTag = null;
	private TabView<IndividualLessonsData, IndividualLessonsFragment> hostTabView;

	/**
	 * With this constructor hostTabView and historyTabTag stay null, so the history-link redirect
	 * never happens.
	 */
	public IndividualLessonsBooking() {
		super();
	}

	@Override
	public String getUrlForBrowser(IndividualLessonsData urlsDataHandler) {
		// The booking page always starts at step 1.
		urlsDataHandler.setBookingStep(1);
		return urlsDataHandler.getBookingUrl(user.getSessionId());
	}

	public IndividualLessonsBooking(TabView<IndividualLessonsData, IndividualLessonsFragment> view, String historyTabTag) {
		this.hostTabView = view;
		this.historyTabTag = historyTabTag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// browser already exists here because onCreateView runs before onActivityCreated.
		browser.setInnerURLLoadingListener(this);
	}

	/**
	 * When this tab is active and the page navigates to the booking history
	 * link, the inner loading is interrupted once and the history tab is shown
	 * instead.
	 */
	@Override
	public void onInnerLinkLoad(String URL) {
		// isActive is switched by the tab host, so only the booking tab currently shown redirects.
		if (browser != null && isActive && URL.contains(this.getData().getBookingHistoryLink())) {
			/*
			 * The history tab tag may be missing, and the tab itself may not
			 * exist.
			 */
			if (this.historyTabTag != null && historyTabTag != null) {
				try {
					// The one-shot interruption is requested before setTab. If setTab throws, the
					// load is still skipped and the error is only logged.
					browser.interrupInnerURLloadingOnce();
					hostTabView.setTab(this.historyTabTag);
				} catch (IllegalArgumentException e) {
					Log.d(this.getClass().toString(), e.getMessage());
				}
			}
		}
	}

	public void setIsActive(boolean b) {
		this.isActive = b;
	}

}
