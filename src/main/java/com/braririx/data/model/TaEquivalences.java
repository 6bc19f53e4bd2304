/*
 * Pairs a list of column names with a list of rows of string values, keeping the references passed
 * in.
 */
package com.braririx.data.model;

public class TaEquivalences extends DataObject {
    private Glist<String> cols;
    private Glist<Glist<String>> vals;

    public TaEquivalences(Glist<String> _cols, Glist<Glist<String>> _vals) {
        super();
        cols = _cols;
        vals = _vals;
    }

    public Glist<String> getCols() {
        return cols;
    }

    public Glist<Glist<String>> getVals() {
        return vals;
    }
}
