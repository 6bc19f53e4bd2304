/*
 * Holds one coaching group: instruction texts, a pair of file fields, a link and a list of
 * coaching activities, kept as plain state behind getters and setters. Every string setter trims
 * non-null input and keeps null as null. The all-fields constructor goes through those same
 * setters, so the values it stores are trimmed too. hasFile() reads the two file fields together
 * to tell whether a file is present.
 */
package com.braririx.data.model;

import com.braririx.Utils;
import com.braririx.data.cache.ICacheContext;

public class CoachingGroup extends DataObject {

    private String instructionfrom;
    private String instruction;
    private String file7s;
    private String clientfile;
    /**
     * Backing field for getLink() and setLink(); the accessors use a different name from the
     * field.
     */
    private String lien;
    private Glist<CoachingActivity> activities;

    public CoachingGroup(ICacheContext cacheContext) {
        super(cacheContext);
    }

    /**
     * Leaves the cache context unset, because the implicit no-argument DataObject constructor
     * runs.
     */
    public CoachingGroup(String instructionfrom, String instruction, String file7s, String clientfile, String link, Glist<CoachingActivity> activities) {
        this.setInstructionfrom(instructionfrom);
        this.setInstruction(instruction);
        this.setFile7s(file7s);
        this.setClientfile(clientfile);
        this.setLink(link);
        this.setActivities(activities);
    }

    public String getInstructionfrom() {
        return instructionfrom;
    }

    public void setInstructionfrom(String instructionfrom) {
        this.instructionfrom = instructionfrom != null ? instructionfrom.trim() : instructionfrom;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction != null ? instruction.trim() : instruction;
    }

    public String getFile7s() {
        return file7s;
    }

    public void setFile7s(String file7s) {
        this.file7s = file7s != null ? file7s.trim() : file7s;
    }

    public String getClientfile() {
        return clientfile;
    }

    public void setClientfile(String clientfile) {
        this.clientfile = clientfile != null ? clientfile.trim() : clientfile;
    }

    public String getLink() {
        return lien;
    }

    public void setLink(String lien) {
        this.lien = lien != null ? lien.trim() : lien;
    }

    public Glist<CoachingActivity> getActivities() {
        return activities;
    }

    /**
     * Stores the reference as given, with no copy.
     */
    public void setActivities(Glist<CoachingActivity> activities) {
        this.activities = activities;
    }

    /**
     * True only when Utils.isEmpty rejects both file fields; a single empty field is enough to
     * return false.
     */
    public boolean hasFile() {
        return !Utils.isEmpty(getFile7s()) && !Utils.isEmpty(getClientfile());
    }
}
