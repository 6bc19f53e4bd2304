/*
 * Holds one lesson report as its caller assembles it: the course id, teacher, slot and date, and
 * four item lists for the day's content, evaluations, homework materials and programme steps. The
 * strings pass through the inherited trimmedOrNull helper, and Utils.critDateFor turns the date
 * string into a Date. Each list getter unwraps its Glist holder and returns null when either the
 * holder or its inner list is null.
 */
package com.braririx.data.model.Report;

import com.braririx.Utils;
import com.braririx.data.model.DataObject;
import com.braririx.data.model.Glist;
import com.braririx.data.model.LessonMaterials;
import com.braririx.data.model.Slot;
import com.braririx.data.model.Teacher;

import java.util.Date;
import java.util.List;

public class Report extends DataObject
{
    private long idCours;
    private Teacher teacher;
    private Glist<ReportTodayItem> today;
    private Glist<ReportEvaluationItem> evaluation;
    private Glist<LessonMaterials> homework;
    private Glist<ReportProgramItem> program;
    private String background;
    private String homeWorkText;
    private Date date;
    private Slot slot;

    /**
     * Stores the arguments as given, except the three strings and the date; the date arrives as a
     * String and comes before slot and homeWorkText, unlike the field order.
     */
    public Report(long idCours, Teacher teacher, Glist<ReportTodayItem> today, Glist<ReportEvaluationItem> evaluation, Glist<LessonMaterials> homework, Glist<ReportProgramItem> program, String background, String date, Slot slot, String homeWorkText)
    {
        super();
        this.idCours = idCours;
        this.teacher = teacher;
        this.today = today;
        this.evaluation = evaluation;
        this.homework = homework;
        this.program = program;
        this.background = trimmedOrNull(background);
        // The date is passed through trimmedOrNull before it is parsed, so surrounding blanks
        // never reach critDateFor.
        this.date = Utils.critDateFor(trimmedOrNull(date));
        this.slot = slot;
        this.homeWorkText = trimmedOrNull(homeWorkText);
    }

    public long getIdCours()
    {
        return idCours;
    }

    public String getHomeWorkText()
    {
        return homeWorkText;
    }

    public Teacher getTeacher()
    {
        return teacher;
    }

    /**
     * Null stands both for a missing holder and for a holder without a list, so callers must check
     * for null; an empty inner list is returned as it is.
     */
    public List<ReportTodayItem> getToday()
    {
        return today != null && today.getList() != null  ? today.getList() : null;
    }

    public List<ReportEvaluationItem> getEvaluation()
    {
        return evaluation != null && evaluation.getList() != null  ? evaluation.getList() : null;
    }

    public List<LessonMaterials> getHomework()
    {
        return homework != null && homework.getList() != null  ? homework.getList() : null;
    }

    public List<ReportProgramItem> getProgram()
    {
        return program != null && program.getList() != null  ? program.getList() : null;
    }

    public String getBackground()
    {
        return background;
    }

    public Date getDate()
    {
        return date;
    }

    public Slot getSlot()
    {
        return slot;
    }
}
