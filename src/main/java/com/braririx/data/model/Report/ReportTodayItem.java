/*
 * Holds one entry of a report's day summary: a title and a value, both passed through
 * trimmedOrNull, and a Glist holder of LessonMaterials links.
 */
package com.braririx.data.model.Report;

import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.LessonMaterials;

import java.util.List;

public class ReportTodayItem extends DataObject
{
    private String title;
    private Glist<LessonMaterials> links;
    private String value;

    public ReportTodayItem(String title, String value, Glist<LessonMaterials> links)
    {
        super();
        this.title = trimmedOrNull(title);
        this.value = trimmedOrNull(value);
        this.links = links;
    }

    public String getTitle()
    {
        return title;
    }

    public String getValue()
    {
        return value;
    }
    public List<LessonMaterials> getLinks()
    {
        // Gives null rather than an empty list when the holder or its inner list is missing.
        return links != null && links.getList() != null  ? links.getList() : null;
    }


}
