/*
 * Wraps four JSON arrays for a progress chart: the month and week series and their two legends,
 * stored as passed and returned unchanged by the getters.
 */
package com.braririx.data.model;

import org.json.JSONArray;

public class ProgressGraph extends DataObject {
    /**
     * These fields are package-private, so classes in this package can reach them directly as well
     * as through the getters.
     */
    JSONArray months, weeks, legend_months, legend_weeks;

    public ProgressGraph(JSONArray months,
                         JSONArray weeks,
                         JSONArray legend_months,
                         JSONArray legend_weeks) {
        this.months = months;
        this.weeks = weeks;
        this.legend_months = legend_months;
        this.legend_weeks = legend_weeks;
    }

    public JSONArray getMonths() { return months; }
    public JSONArray getWeeks() { return weeks; }
    public JSONArray getLegendMonths() { return legend_months; }
    public JSONArray getLegendWeeks() { return legend_weeks; }
}
