/*
 * Holds one link of a report; nothing in the class changes its fields once the constructor has set
 * them.
 */
package com.braririx.data.model.Report;

import com.braririx.data.model.DataObject;

public class ReportLink extends DataObject
{
    private int type;
    private String title;
    private String link;

    /**
     * The type is stored unchanged; title and link pass through trimmedOrNull.
     */
    public ReportLink(int type, String title, String link)
    {
        super();
        this.type = type;
        this.title = trimmedOrNull(title);
        this.link = trimmedOrNull(link);
    }
}
