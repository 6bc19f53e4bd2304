/*
 * Represents a choice with an id, a label, a value and a selected flag. It can be built from
 * arguments, JSON, another item or a Parcel, toggled, and written out as a quoted-key JSON-like
 * string or to a Parcel. Getters trim the stored text, while toJsonString and writeToParcel use
 * the raw fields. The Parcel constructor and writeToParcel must keep the same field order so
 * CREATOR can rebuild items.
 */
package com.braririx.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.braririx.data.cache.ICacheContext;

import org.json.JSONObject;

public class SelectableItem extends DataObject implements Parcelable {

    private String id;
    private String value;
    private String label;
    private boolean selected;

    public SelectableItem(ICacheContext cacheContext) {
        super(cacheContext);
    }

    /**
     * Note the argument order: label comes before value.
     */
    public SelectableItem(String id, String label, String value, boolean selected) {
        this.id = id;
        this.value = value;
        this.label = label;
        this.selected = selected;
    }

    /**
     * Missing keys fall back to id "-1", a null value and label, and not selected.
     */
    public SelectableItem(JSONObject parcoursObject) {
        this.id = parcoursObject.optString("id", "-1");
        this.value = parcoursObject.optString("value", null);
        this.label = parcoursObject.optString("label", null);
        this.selected = parcoursObject.optBoolean("selected", false);
    }

    /**
     * Copies through the getters, so the new item holds trimmed strings.
     */
    public SelectableItem(SelectableItem item){
        this.id = item.getId();
        this.value = item.getValue();
        this.label = item.getLabel();
        this.selected  = item.getSelected();
    }

    public String getId() {
        return id != null ? id.trim() : id;
    }

    public String getLabel() {
        return label != null ? label.trim() : label;
    }

    public String getValue() {
        return value != null ? value.trim() : value;
    }

    public boolean getSelected() {
        return selected;
    }

    public void switchSelected() {
        this.selected = !this.selected;
    }

    public void setSelected(boolean value){
        this.selected = value;
    }

    /**
     * Leaves out label and value when they are null. For id 60, label Uzbek, a null value and not
     * selected, the output is {'id':60,'label':'Uzbek','selected':'0'}.
     */
    public String toJsonString() {
        /*{'id':'60', 'label':'Uzbek', 'value':'', 'selected':'0' }*/
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Appends id without quotes, and a null id prints as null.
        sb.append("'id':").append(this.id);
        if (this.label != null) sb.append(",").append("'label':'").append(this.label).append("'");
        if (this.value != null) sb.append(",").append("'value':'").append(this.value).append("'");
        sb.append(",").append("'selected':'").append(this.selected ? "1" : "0").append("'}");
        return sb.toString();
    }

// Parcelling part
    public SelectableItem(Parcel in){
        // Reads in the order writeToParcel writes: id, value, label, then the selected byte.
        this.id  = in.readString();
        this.value  = in.readString();
        this.label  = in.readString();
        // Any nonzero byte means selected; writeToParcel writes only 1 or 0.
        this.selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.value);
        dest.writeString(this.label);
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    /**
     * Android uses this to rebuild items from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<SelectableItem> CREATOR = new Creator<SelectableItem>() {
        public SelectableItem createFromParcel(Parcel in) {
            return new SelectableItem(in);
        }

        public SelectableItem[] newArray(int size) {
            return new SelectableItem[size];
        }
    };
}
