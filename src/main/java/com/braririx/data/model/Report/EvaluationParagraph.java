/*
 * Holds one titled paragraph of an evaluation; the title and the text both pass through the
 * inherited trimmedOrNull helper on construction, and only getters follow.
 */
package com.braririx.data.model.Report;

import com.braririx.data.model.DataObject;

public class EvaluationParagraph extends DataObject
{
    private String title;
    private String value;

    public EvaluationParagraph(String title, String value)
    {
        super();
        this.title = trimmedOrNull(title);
        this.value = trimmedOrNull(value);
    }

    public String getTitle()
    {
        return title;
    }

    public String getValue()
    {
        return value;
    }
}
