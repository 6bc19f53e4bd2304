/*
 * Holds an equivalence entry with an id, source, title and value. The string getters trim on each
 * call, so each one throws NullPointerException if its field was built from null.
 */
package com.braririx.data.model;

public class TaEquivalence extends DataObject {
    private String title;
    private String value;
    private String src;
    private int id;

    public TaEquivalence(int _id, String _src, String _title, String _value) {
        super();
        id = _id;
        src = _src;
        title = _title;
        value = _value;
    }

    public String getTitle() {
        return title.trim();
    }

    public String getValue() {
        return value.trim();
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src.trim();
    }
}
