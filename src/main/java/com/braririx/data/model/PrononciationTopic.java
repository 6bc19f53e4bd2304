/*
 * Describes a pronunciation topic by its id, titles and image, with its sentences held either as a
 * flat expression list or as groups of expressions. The group list takes precedence: when it holds
 * at least one group, counting uses the groups and ignores the flat list. isGroupement tells
 * whether there are several groups and none of them has a title. The Parcel form writes the id,
 * title and image, then both lists, and the Parcel constructor reads them back in that order.
 */
package com.braririx.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class PrononciationTopic extends DataObject implements Parcelable {
    private long topicid;
    private String title;
    private String other_title;
    private String img;
    private Glist<PrononciationExpression> expressions;
    private  Glist<PrononciationGroup> groups;

    public PrononciationTopic(final long topicid,
                              final String title,
                              final String other_title,
                              final String img,
                              final Glist<PrononciationExpression> expressions,
                              final Glist<PrononciationGroup> groups) {
        this.topicid = topicid;
        // title and img become empty strings when null and are trimmed otherwise; other_title goes
        // through trimmedOrNull.
        this.title = title == null ? "" : title.trim();
        this.other_title = trimmedOrNull(other_title);
        this.img = img == null ? "" : img.trim();
        this.expressions = expressions;
        this.groups = groups;
    }

    public PrononciationTopic(ICacheContext cache) {
        super(cache);
    }

    public long getTopicid() { return topicid; }
    public String getTitle() { return title; }
    /**
     * Falls back to the main title when no other title is stored.
     */
    public String getOtherTitle() {
        return other_title == null ? title : other_title;
    }
    public String getImg() { return img; }
    public  Glist<PrononciationExpression> getExpressions() { return expressions; }
    public  Glist<PrononciationGroup> getGroups() { return groups; }

    /**
     * Example: groups holding 3 and 4 expressions give 7, whatever the flat list holds. With no
     * groups, it returns the size of the flat list, or 0 when that list is missing.
     */
    public int getNb() {
        int nb = 0;
        if (hasGroup()) {
            for (PrononciationGroup grp : groups.getList()) {
                nb += (grp.getExpressions() != null
                        && grp.getExpressions().getList() != null)
                        ? grp.getExpressions().getList().size() : 0;
            }
        } else {
            nb = (expressions == null || expressions.getList() == null)
                    ? 0 : expressions.getList().size();
        }
        return nb;
    }

    public boolean hasGroup() {
        return (groups != null
                && groups.getList() != null
                && groups.getList().size() > 0);
    }

    /**
     * Returns true only when there are at least two groups and every one has a null or empty
     * title. Example: two groups titled "" and null give true, while any titled group, or a single
     * group, gives false.
     */
    public boolean isGroupement() {
        boolean rtn = false;
        if (hasGroup() && groups.getList().size() != 1) {
            rtn = true;
            for (PrononciationGroup grp : groups.getList()) {
                String str = grp.getTitle();
                if (str != null && str.length() > 0) {
                    rtn = false;
                    break;
                }
            }
        }
        return rtn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(topicid);
        dest.writeString(title);
        dest.writeString(img);
        // Both lists must be non-null here, since getList is called on each.
        dest.writeList(expressions.getList());
        dest.writeList(groups.getList());
    }

    public static final Creator<PrononciationTopic> CREATOR
            = new Creator<PrononciationTopic>() {
        public PrononciationTopic createFromParcel(Parcel in) {
            return new PrononciationTopic(in);
        }

        public PrononciationTopic[] newArray(int size) {
            return new PrononciationTopic[size];
        }
    };

    public PrononciationTopic(Parcel in) {
        topicid = in.readLong();
        title = in.readString();
        img = in.readString();

        List<PrononciationExpression> readlist1 = new ArrayList<PrononciationExpression>();
        in.readList(readlist1, PrononciationExpression.class.getClassLoader());
        expressions = new Glist<PrononciationExpression>();
        expressions.setList(readlist1);

        List<PrononciationGroup> readlist2 = new ArrayList<PrononciationGroup>();
        // Groups are read with their own class loader so that readList can rebuild each one
        // through PrononciationGroup.CREATOR.
        in.readList(readlist2, PrononciationGroup.class.getClassLoader());
        groups = new Glist<PrononciationGroup>();
        groups.setList(readlist2);
    }
}
