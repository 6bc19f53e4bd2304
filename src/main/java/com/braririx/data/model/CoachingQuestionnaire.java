/*
 * Holds a coaching questionnaire as an intro text and a list of chapters, set by the value
 * constructor and read through getters.
 */
package com.braririx.data.model;

import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;

public class CoachingQuestionnaire extends DataObject {

    private String intro;
    private Glist<Chapter> chapters;

    public CoachingQuestionnaire(ICacheContext cacheContext) {
        super(cacheContext);
    }

    public CoachingQuestionnaire(Glist<Chapter> chapters, String intro) {
        super();
        this.intro = intro;
        this.chapters = chapters;
    }

    public Glist<Chapter> getChapters() {
        return chapters;
    }

    /**
     * Never returns null: an intro that Utils.isEmpty accepts comes back as an empty string.
     */
    public String getIntro() {
        return Utils.isEmpty(intro) ? "" : intro;
    }

}
