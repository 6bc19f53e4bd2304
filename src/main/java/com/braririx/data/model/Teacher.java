/*
 * Holds a teacher's profile: basic fields set by one of three constructors, plus detail lists
 * filled later from JSON by fillDetail. The detail lists are spoken languages, taught languages
 * and expertise. The detail getters return null until fillDetail has run. Any call to fillDetail
 * sets hasDetail to true, even when parsing stops partway, so fields parsed before a failure stay
 * set and later ones stay null. Many plain getters trim on read, so they throw
 * NullPointerException when the constructor used left that field null.
 */
package com.braririx.data.model;

import com.braririx.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Teacher extends DataObject {


    private long idprof;
    private String firstname;
    private String teacher_flag;
    private String date;
    private boolean teacher_native_lang;
    private String startdate;
    private int teacher_nb_notes;
    Slot slot;
    private String teacher_pic;
    private String remaining_time;
    private String teacher_description;
    private double teacher_nb_stars;

    private Glist<SpokenLanguage> spoken;
    private Glist<Lang> lang;
    private String experience;
    private Glist<String> expertise;

    private boolean hasDetail = false;

    /**
     * Sets only id and name; getters that trim other fields, such as getFlag, getAvatar or
     * getStart, throw on an instance built this way.
     */
    public Teacher(long aidprof, String afirstname) {
        idprof = aidprof;
        firstname = afirstname;
    }

    /**
     * Trims the inputs up front and keeps nulls, so getFlag and getAvatar still throw when given
     * null here.
     */
    public Teacher(long aidprof, String afirstname, String aflag, String apic) {
        idprof = aidprof;
        firstname = afirstname != null ? afirstname.trim() : null;
        teacher_flag = aflag != null ? aflag.trim() : null;
        teacher_pic = apic != null ? apic.trim() : null;
    }

    /**
     * Only the date is trimmed at construction; the other strings are stored raw, and some are
     * trimmed by their getters.
     */
    public Teacher(long aidprof, String afirstname, String aflag, String adate, boolean anative,
                   String astartdate, int anotes, Slot aslot, String apic, String aremaining, String adescr, double astars) {
        idprof = aidprof;
        firstname = afirstname;
        teacher_flag = aflag;
        date = adate != null ? adate.trim() : adate;
        teacher_native_lang = anative;
        startdate = astartdate;
        teacher_nb_notes = anotes;
        slot = aslot;
        teacher_pic = apic;
        remaining_time = aremaining;
        teacher_description = adescr;
        teacher_nb_stars = astars;
    }

    /**
     * spoken_lang, lang and expertise are each required. An empty array leaves its list null
     * rather than empty. A missing key or field throws and ends parsing at that point.
     */
    public void fillDetail(JSONObject jo) {

        try {
            // Spoken
            JSONArray jsl = jo.getJSONArray("spoken_lang");
            if (jsl.length() > 0) {
                spoken = new Glist<SpokenLanguage>();
                String title, level, flag;
                for (int i = 0; i < jsl.length(); i++) {
                    JSONObject js = jsl.getJSONObject(i);
                    title = js.getString("title");
                    level = js.getString("level");
                    flag = js.getString("flag");
                    spoken.getList().add(new SpokenLanguage(title, level, flag));
                }
            }
            // Lang
            JSONArray jname = jo.getJSONArray("lang");
            if (jname.length() > 0) {
                lang = new Glist<Lang>();
                String accent, presentation, title, codeLang;
                for (int i = 0; i < jname.length(); i++) {
                    JSONObject js = jname.getJSONObject(i);
                    accent = js.getString("accent");
                    presentation = js.getString("presentation");
                    title = js.getString("title");
                    codeLang = js.getString("lang");
                    // Lang takes accent, presentation, title and the JSON lang code, in that
                    // order.
                    lang.getList().add(new Lang(accent, presentation, title, codeLang));
                }
            }
            // Experience
            experience = jo.getString("experience");
            // Expertise
            JSONArray jexp = jo.getJSONArray("expertise");
            if (jexp.length() > 0) {
                expertise = new Glist<String>();
                for (int i = 0; i < jexp.length(); i++) {
                    // Expertise entries are objects, and only their title is kept.
                    JSONObject js = jexp.getJSONObject(i);
                    expertise.getList().add(js.getString("title"));
                }
            }
            hasDetail = true;
        } catch (Exception e) {
            // The exception is caught and detail is still marked as loaded, so hasDetail reads the
            // same after a partial parse as after a full one.
            hasDetail = true;
        }
    }

    public boolean hasDetail() {
        return hasDetail;
    }

    public Glist<SpokenLanguage> getSpoken() {
        return hasDetail ? spoken : null;
    }

    public Glist<Lang> getLangs() {
        return hasDetail ? lang : null;
    }

    /**
     * Returns the first taught language, or null before fillDetail or when the lang array was
     * empty.
     */
    public Lang getLang() {
        if (hasDetail && lang != null && lang.getList().size() > 0)
            return lang.getList().get(0);
        else
            return null;
    }

    public Glist<String> getExpertise() {
        return hasDetail ? expertise : null;
    }

    public String getExperience() {
        // Falls back to "-" before fillDetail or when experience was not read.
        return hasDetail && experience != null ? experience : "-";
    }

    public long getId() {
        return idprof;
    }

    public String getFirstname() {
        return firstname.trim();
    }

    public String getFlag() {
        return teacher_flag.trim();
    }

    public String getSDate() {
        return date;
    }

    public Date getDate() {
        // Parses the stored date text with Utils.critDateFor; getSDate returns that same text
        // untouched.
        return Utils.critDateFor(date);
    }

    public boolean isNative() {
        return teacher_native_lang;
    }

    public String getStart() {
        return startdate.trim();
    }

    public int getNote() {

        return teacher_nb_notes;
    }

    public Slot getSlot() {
        return slot;
    }

    public String getAvatar() {

        return teacher_pic.trim();
    }

    public String getRemaining() {
        return remaining_time.trim();
    }

    public String getDescription() {
        // Uses "-" when Utils.isEmpty reports the description empty, and the trimmed text
        // otherwise.
        return Utils.isEmpty(teacher_description) ? "-" : teacher_description.trim();
    }

    public double getStars() {
        return teacher_nb_stars;
    }
}
