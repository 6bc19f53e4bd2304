/*
 * Booked-lessons tab: the inherited browser loads the booked-lessons URL built from the user's
 * session id.
 */
package com.braririx.ui.individuallessons;

import com.braririx.data.model.IndividualLessonsData;

/**
 * Tab showing the booked lessons.
 * 
 */
public class IndividualLessonsBooked extends IndividualLessonsFragment {

	@Override
	public String getUrlForBrowser(IndividualLessonsData urlsDataHandler) {
		return urlsDataHandler.getBookedUrl(user.getSessionId());
	}
}
