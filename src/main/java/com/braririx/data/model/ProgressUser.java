/*
 * Gathers a user's progress figures: seven per-skill results, the month and week averages, a
 * total, and the month and week series as JSON arrays. Everything is stored as passed, except that
 * the constructor first removes the first entry of the months array. The getters hand out the
 * stored references without copying them.
 */
package com.braririx.data.model;

import org.json.JSONArray;

public class ProgressUser extends DataObject {
    private ProgressUserSkill general;
    private ProgressUserSkill vocabulary;
    private ProgressUserSkill grammar;
    private ProgressUserSkill oral_comp;
    private ProgressUserSkill write_comp;
    private ProgressUserSkill oral_expr;
    private ProgressUserSkill write_expr;
    /**
     * The averages and the total are plain doubles copied from the caller; this class does no
     * computation on them.
     */
    private double averagemonth;
    private double averageweek;
    private double total;

    /**
     * Unlike the other fields, these two are package-private.
     */
    JSONArray months, weeks;

    public ProgressUser(ProgressUserSkill general,
                        ProgressUserSkill vocabulary,
                        ProgressUserSkill grammar,
                        ProgressUserSkill oral_comp,
                        ProgressUserSkill write_comp,
                        ProgressUserSkill oral_expr,
                        ProgressUserSkill write_expr,
                        double averagemonth,
                        double averageweek,
                        double total,
                        JSONArray months,
                        JSONArray weeks) {
        this.general = general;
        this.vocabulary = vocabulary;
        this.grammar = grammar;
        this.oral_comp = oral_comp;
        this.write_comp = write_comp;
        this.oral_expr = oral_expr;
        this.write_expr = write_expr;
        this.averagemonth = averagemonth;
        this.averageweek = averageweek;
        this.total = total;

        // Removes index 0 from the caller's own months array before keeping it, so the caller also
        // sees the shortened array, and a null months array throws here. The weeks array is kept
        // whole.
        months.remove(0);
        this.months = months;
        this.weeks = weeks;
    }

    public ProgressUserSkill getGeneral() { return general; }
    public ProgressUserSkill getVocabulary() { return vocabulary; }
    public ProgressUserSkill getGrammar() { return grammar; }
    public ProgressUserSkill getOral_comp() { return oral_comp; }
    public ProgressUserSkill getWrite_comp() { return write_comp; }
    public ProgressUserSkill getOral_expr() { return oral_expr; }
    public ProgressUserSkill getWrite_expr() { return write_expr; }
    public double getAveragemonth() { return averagemonth; }
    public double getAverageweek() { return averageweek; }
    public double getTotal() { return total; }
    public JSONArray getMonths() { return months; }
    public JSONArray getWeeks() { return weeks; }

}
