/*
 * Lesson-reports tab: the inherited browser loads the report URL built from the user's session id.
 */
package com.braririx.ui.individuallessons;

import com.braririx.data.model.IndividualLessonsData;

/**
 * Tab showing the lesson reports.
 * 
 */
public class IndividualLessonsReport extends IndividualLessonsFragment {

	@Override
	public String getUrlForBrowser(IndividualLessonsData urlsDataHandler) {
		return urlsDataHandler.getReportUrl(user.getSessionId());
	}
}
