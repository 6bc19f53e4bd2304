/*
 * Holds one step of a course programme listed in a report: two integer codes (state and step) kept
 * as given, the hasReport flag, a title passed through trimmedOrNull, and the linked LessonItem.
 * All values are fixed at construction and are only read afterwards.
 */
package com.braririx.data.model.Report;

import com.braririx.data.model.DataObject;
import com.braririx.data.model.LessonItem;

public class ReportProgramItem extends DataObject
{

    private int state;
    private int step;
    private boolean hasReport;
    private String title;
    private LessonItem cours;

    public ReportProgramItem(int state, int step, boolean hasReport, String title, LessonItem cours)
    {
        super();
        this.state = state;
        this.step = step;
        this.hasReport = hasReport;
        this.title = trimmedOrNull(title);
        this.cours = cours;
    }

    public int getState()
    {
        return state;
    }

    public int getStep()
    {
        return step;
    }

    public boolean hasReport()
    {
        return hasReport;
    }

    public String getTitle()
    {
        return title;
    }

    public LessonItem getCours()
    {
        return cours;
    }
}
