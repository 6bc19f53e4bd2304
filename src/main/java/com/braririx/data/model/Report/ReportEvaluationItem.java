/*
 * Holds one evaluation entry of a report: a title, an EvaluationScore, free text and a list of
 * EvaluationParagraph sections. The title and the text go through trimmedOrNull, while the score
 * and the paragraph holder are kept exactly as passed, nulls included.
 */
package com.braririx.data.model.Report;

import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;

import java.util.List;

public class ReportEvaluationItem extends DataObject
{
    private String title;
    private Glist<EvaluationParagraph> paragraphs;

    private EvaluationScore score;
    private String text;

    public ReportEvaluationItem(String title, EvaluationScore score, Glist<EvaluationParagraph> paragraphs, String text)
    {
        super();
        this.title = trimmedOrNull(title);
        this.score = score;
        this.paragraphs = paragraphs;
        this.text = trimmedOrNull(text);
    }

    public String getTitle()
    {
        return title;
    }

    public EvaluationScore getScore()
    {
        return score;
    }

    /**
     * Unwraps the Glist holder and returns null, not an empty list, when the holder or its inner
     * list is absent.
     */
    public List<EvaluationParagraph> getParagraphs()
    {
        return paragraphs != null && paragraphs.getList() != null  ? paragraphs.getList() : null;
    }

    public String getText()
    {
        return text;
    }


}
