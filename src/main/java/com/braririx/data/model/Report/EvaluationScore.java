/*
 * Holds a score as a pair of doubles, the points obtained (note) and the maximum (on), and derives
 * their ratio.
 */
package com.braririx.data.model.Report;

import com.braririx.data.model.DataObject;

public class EvaluationScore extends DataObject
{

    private double note;
    private double on;

    public EvaluationScore(double note, double on)
    {
        this.note = note;
        this.on = on;
    }



    public double getNote()
    {
        return note;
    }

    public double getOn()
    {
        return on;
    }

    /**
     * Divides note by on, so 15 on 20 gives 0.75; if on is 0, double division gives infinity or
     * NaN instead of throwing.
     */
    public double getCompletion()
    {
        return note / on;
    }
}
