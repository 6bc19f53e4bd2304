/*
 * Holds one skill's initial level, current level and progress as doubles, either read from a JSON
 * object or given directly.
 */
package com.braririx.data.model;

import org.json.JSONObject;

public class ProgressUserSkill extends DataObject {
    private double initlevel;
    private double level;
    private double progress;

    /**
     * A null object, a missing key, or a value that optDouble cannot turn into a number gives 0
     * for that field.
     */
    public ProgressUserSkill(JSONObject infos) {
        this.initlevel = (infos == null) ? 0 : infos.optDouble("initlevel", 0);
        this.level = (infos == null) ? 0 : infos.optDouble("level", 0);
        this.progress = (infos == null) ? 0 : infos.optDouble("progress", 0);
    }
    public ProgressUserSkill(double initlevel, double level, double progress) {
        this.initlevel = initlevel;
        this.level = level;
        this.progress = progress;
    }

    public double getInitlevel() { return initlevel; }
    public double getLevel() { return level; }
    public double getProgress() { return progress; }
}
