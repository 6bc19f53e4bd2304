/*
 * Holds time-spent statistics: weekly and monthly averages, a total, and six slots each of monthly
 * and weekly times, set one index at a time.
 */
package com.braririx.data.model;

public class TimeSpent {
    private int avgWeek;
    private int avgMonth;


    /**
     * Both arrays have a fixed length of 6, so setMonthTime and setWeekTime accept indexes 0 to 5
     * and throw ArrayIndexOutOfBoundsException outside that range.
     */
    private double[] monthTimes = new double[6];
    private double[] weekTimes = new double[6];
    private double total;

    public TimeSpent() {

    }

    public int getAvgWeek() {
        return avgWeek;
    }

    public void setAvgWeek(int avgWeek) {
        this.avgWeek = avgWeek;
    }

    public int getAvgMonth() {
        return avgMonth;
    }

    public void setAvgMonth(int avgMonth) {
        this.avgMonth = avgMonth;
    }

    /**
     * Returns the live array, so changes made by callers show up in this object.
     */
    public double[] getMonthTimes() {
        return monthTimes;
    }

    public double getTotal() {
        return total;
    }

    public double[] getWeekTimes() {
        return weekTimes;
    }

    public void setMonthTime(int ix, double dispo) {
        monthTimes[ix] = dispo;
    }

    public void setTotal(double _total) {
        total = _total;
    }

    public void setWeekTime(int ix, double dispo) {
        weekTimes[ix] = dispo;
    }
}
