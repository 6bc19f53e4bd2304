/*
 * Builds the web addresses for individual lesson pages (booked history, reports and booking), each
 * with a session id inserted. Every page URL is base + part + ".cfm" + "?sessionid=" + sid, with
 * the base chosen by the tablet flag. On phone, booking needs a step from setBookingStep first,
 * and getBookingUrl consumes that step, so each booking URL needs its own call to set the step.
 */
package com.braririx.data.model;

import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;

public class IndividualLessonsData extends DataObject {
    private static final String SESSION_ID_APPEND     = "&jsessionid={I}";
    private static final String SESSION_ID            = "?sessionid={I}";
    private static final String BOOKING_URL           = "cours_etap{E}";
    private static final String BOOKING_HISTORY_LINK  = "cours_new/histo.cfm";

    private static final String TABLET_BOOKING_HISTORY_LINK  = "cours_new/histo.cfm";

    private static final String TABLET_BOOKING_URL    = "cours";
    private static final String HISTORY_URL           = "histo";
    private static final String RAPPORTS_URL          = "rapports";
    private static final String EXT                   = ".cfm";
    /**
     * Built from Utils.getWsDomain() once, when the class is initialized, so a later change of
     * domain does not reach these constants.
     */
    private static final String BASE_URL              = Utils.getWsDomain() + "/mobile/cours/";
    private static final String TABLET_BASE_URL       = Utils.getWsDomain() + "/mobile/tablet/";
    private final int    BOOKING_STEPS                = 3;
    private final String MAX_STEPS_EXCEPTION_MESSAGE       = "Max steps of booking is {M}!";
    private final String NEED_TO_SET_STEP_EXCEPTION_MESSAGE  = "You need to set step first!";
    /**
     * -1 means no step is set; getBookingUrl puts it back to -1 after it builds a URL.
     */
    private int bookingStep                           = -1;
    private boolean isTablet                          = false;

    public IndividualLessonsData(ICacheContext cacheContext, boolean isTablet) {
        super(null);
        this.isTablet = isTablet;
    }

    public String getBookedUrl(String sid) {
        return getApiUrl(HISTORY_URL, sid);
    }

    public String getReportUrl(String sid) {
        return getApiUrl(RAPPORTS_URL, sid);
    }

    public String getBookingUrl(String sid) throws IllegalArgumentException {
        String url = "";
        if (isTablet) {
            url = getApiUrl(TABLET_BOOKING_URL, sid);
        } else {
            url = getApiUrl(BOOKING_URL, sid);
            if (bookingStep == -1) {
                throw new IllegalArgumentException(NEED_TO_SET_STEP_EXCEPTION_MESSAGE);
            }
            // Example: step 2 with sid "abc" gives BASE_URL + "cours_etap2.cfm?sessionid=abc". The
            // {I} placeholder was already filled by getApiUrl.
            url = url.replace("{E}", String.valueOf(Integer.toString(bookingStep)));
        }
        // Reset on both branches, so a step serves one booking URL only; the tablet branch needs
        // no step.
        bookingStep = -1;
        return url;
    }

    private String getApiUrl(String urlPart, String sid) {
        String url = (isTablet ? TABLET_BASE_URL : BASE_URL) + urlPart + EXT + SESSION_ID;
        // sid must be non-null, because String.replace throws NullPointerException on a null
        // replacement.
        return url.replace("{I}", sid);
    }
    public String getSessionIdAppend(String sid) {
        return SESSION_ID_APPEND.replace("{I}", sid);
    }
    public String getStartUrl() { return Utils.getWsDomain(); }

    public void setBookingStep(int step) throws IllegalArgumentException {
        // Only an upper bound is checked: 4 throws "Max steps of booking is 3!", while any value
        // up to 3, including 0 and negatives, is stored. A stored -1 reads as unset.
        if (step > BOOKING_STEPS) {
            String exception = new String(MAX_STEPS_EXCEPTION_MESSAGE);
            exception = exception.replace("{M}", Integer.toString(BOOKING_STEPS));
            throw new IllegalArgumentException(exception);
        }
        bookingStep = step;
    }

    public String getBookingHistoryLink() {
        if(isTablet) {

        }
        // Returns the same relative link whatever the tablet flag holds.
        return BOOKING_HISTORY_LINK;
    }

    public void setIsTablet(boolean is) {
        this.isTablet = is;
    }
}
