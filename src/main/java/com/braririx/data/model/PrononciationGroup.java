/*
 * Groups pronunciation expressions under an id and a title and can be sent through a Parcel. The
 * parcel carries the id, the title, then the expression list. Reading wraps the list back into a
 * new Glist, with each element rebuilt through the expression class's own Parcelable support.
 */
package com.braririx.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PrononciationGroup extends DataObject implements Parcelable {
    private long groupId;
    private String title;
    private Glist<PrononciationExpression> expressions;

    public PrononciationGroup(final long groupId,
                              final String title,
                              final Glist<PrononciationExpression> expressions) {
        this.groupId = groupId;
        this.title = trimmedOrNull(title);
        this.expressions = expressions;
    }

    public long getGroupId() { return groupId; }
    public String getTitle() { return title; }
    public  Glist<PrononciationExpression> getExpressions() { return expressions; }

    /**
     * Counts the expressions, giving 0 when the Glist or its inner list is null.
     */
    public int getNb() {
        return (expressions == null || expressions.getList() == null)
                ? 0 : expressions.getList().size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(title);
        // expressions must be non-null here, since getList is called on it.
        dest.writeList(expressions.getList());
    }

    public static final Parcelable.Creator<PrononciationGroup> CREATOR
            = new Parcelable.Creator<PrononciationGroup>() {
        public PrononciationGroup createFromParcel(Parcel in) {
            return new PrononciationGroup(in);
        }

        public PrononciationGroup[] newArray(int size) {
            return new PrononciationGroup[size];
        }
    };

    public PrononciationGroup(Parcel in) {
        this.groupId = in.readLong();
        this.title = in.readString();

        List<PrononciationExpression> readlist = new ArrayList<PrononciationExpression>();
        // Passing the expression class loader lets readList find PrononciationExpression.CREATOR
        // for each element.
        in.readList(readlist, PrononciationExpression.class.getClassLoader());

        expressions = new Glist<PrononciationExpression>();
        expressions.setList(readlist);
    }
}
