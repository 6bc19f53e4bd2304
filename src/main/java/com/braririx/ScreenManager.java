/*
 * Measures how long one screen or page stays visible and reports a page view through the
 * DataProvider when it is hidden after at least a second. There are two show/hide pairs: one keyed
 * by the Screen enum, one by a page name. Both pairs share the start time, item id and category id
 * fields. The name-based show first calls fixTab, which reports a switch between media, guidance
 * and points-of-study tabs before the shared fields are overwritten.
 */
package com.braririx;

import com.braririx.data.DataProvider;

import java.util.Date;

public class ScreenManager {

    /**
     * Minimum visible time in milliseconds. For example, shown at 0 ms and hidden at 999 ms sends
     * nothing, while hidden at 1000 ms sends a view.
     */
    private static final long TIME_THREASHOLD = 1000;

    public static enum Screen {
        Player, PointsOfStudy, Guidance, Quiz, EvaluationTest, GrammarLesson, QuizResult
    }

    private Screen screen;
    private DataProvider dataProvider;
    private Date startDate;
    private Date endDate;
    private long newsItemDetailsId;
    private String pageName;
    private long categoryId;

    public ScreenManager(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * Restarts timing for the given item but leaves categoryId alone, so the later view carries
     * the category from the last name-based showScreen call, or 0 if there was none.
     */
    public void showScreen(long newsItemDetailsId, Screen screen) {
        this.newsItemDetailsId = newsItemDetailsId;
        startDate = new Date();
        this.screen = screen;
    }
    
    public void hideScreen(Screen screen) {
        // An absent or different current screen clears the field and reports nothing. A match
        // leaves the screen set, so hiding it again reports again, measured from the same start
        // time.
        if (this.screen == null || !this.screen.equals(screen)) {
            this.screen = null;
        } else {
            endDate = new Date();
            if ((endDate.getTime() - startDate.getTime()) >= TIME_THREASHOLD) {
                dataProvider.sendPageView(screen.name().toLowerCase(),
                        categoryId, newsItemDetailsId, startDate);
            }
        }
    }

    
    public void showScreen(String name, long newsItemDetailsId, long categoryId) {
    	
    	// Must run before the fields below change, because it reports the outgoing page with its
    	// old start time and ids.
    	fixTab(name);
    	
        this.newsItemDetailsId = newsItemDetailsId;
        this.categoryId = categoryId;
        startDate = new Date();
        pageName = name;
    }
    
    public void hideScreen(String name) {
        // A mismatch clears the enum screen field, not pageName, so the page stays current and a
        // later matching hide can still report it.
        if (Utils.isEmpty(name)|| name.equalsIgnoreCase(pageName)==false) {
            screen = null;
        } else {
            endDate = new Date();
            if ((endDate.getTime() - startDate.getTime()) >= TIME_THREASHOLD) {
                dataProvider.sendPageView(pageName.toLowerCase(),
                        categoryId, newsItemDetailsId, startDate);
                // Restarting the clock after a report means a repeated hide of the same page
                // counts only the time since the previous report.
                startDate = endDate;
            }
        }
    }
    

    // Sends a page view for the previous tab when switching between the media, guidance and points of study tabs.
    private void fixTab(String newpage) {

    	if (newpage != null && pageName != null) {

    		// Reports only when the outgoing and incoming pages are in different groups among
    		// video/audio, guidance and pointsofstudy. For example, video to audio, or a page to
    		// itself, sends nothing. startDate is non-null here because pageName is only ever set
    		// together with it.
    		if(	newpage.equalsIgnoreCase("pointsofstudy") && (pageName.equalsIgnoreCase("video") || pageName.equalsIgnoreCase("audio") || pageName.equalsIgnoreCase("guidance"))
    				||
    			newpage.equalsIgnoreCase("guidance") && (pageName.equalsIgnoreCase("video") || pageName.equalsIgnoreCase("audio") || pageName.equalsIgnoreCase("pointsofstudy"))
    				||
    			(newpage.equalsIgnoreCase("video")  || newpage.equalsIgnoreCase("audio")) && (pageName.equalsIgnoreCase("guidance")  || pageName.equalsIgnoreCase("pointsofstudy"))){
           
    			endDate = new Date();
    			if ((endDate.getTime() - startDate.getTime()) >= TIME_THREASHOLD) {
    				dataProvider.sendPageView(pageName.toLowerCase(),categoryId, newsItemDetailsId, startDate);
    				startDate = endDate;
	    		}
    		}
    	}
    }
}
