/*
 * Wraps a teacher-detail JSONObject and hands the same instance back from get().
 */
package com.braririx.data.model;

import org.json.JSONObject;

public class TeacherDetail extends DataObject {
    JSONObject obj;

    public TeacherDetail(JSONObject jo) {
        obj = jo;
    }

    public JSONObject get() { return obj; }


}
