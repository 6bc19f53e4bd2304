/*
 * Holds one topic (id, title, name, subtitle, icon reference and a count) and can be passed
 * between Android components as a Parcelable. The main constructor trims its strings and turns
 * null into an empty string. writeToParcel and the Parcel constructor must keep the same field
 * order, because a Parcel is read back in exactly the order it was written. CREATOR is the hook
 * Android uses to rebuild instances from a Parcel.
 */
package com.braririx.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.braririx.data.cache.ICacheContext;

public class BsfaeiTopic extends DataObject implements Parcelable {

	private long topicid;
	private String title;
	private String name;
	private String subtitle;
	private String topicicon;
	private int nb;

	public BsfaeiTopic(long topicid, String title, String name, String subtitle, String topicicon, int nb) {
		super();
		this.topicid = topicid;
		// Null strings become "" so getters never return null for objects built here; the Parcel
		// path does not apply this.
		this.title = title != null ? title.trim() : "";
		this.name = name != null ? name.trim() : "";
		this.subtitle = subtitle != null ? subtitle.trim() : "";
		this.topicicon = topicicon != null ? topicicon.trim() : "";
		this.nb = nb;
	}

	public BsfaeiTopic(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getTopicid() {
		return topicid;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTopicicon() {
		return topicicon;
	}

	public int getNb() {
		return nb;
	}

	/**
	 * No file descriptors among the fields, so no special flags are returned.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: long, four strings, int; it must match the Parcel constructor line for line.
		dest.writeLong(this.topicid);
		dest.writeString(this.title);
		dest.writeString(this.name);
		dest.writeString(this.subtitle);
		dest.writeString(this.topicicon);
		dest.writeInt(this.nb);
	}

	/**
	 * Reads fields in the order writeToParcel wrote them and stores them untrimmed.
	 */
	public BsfaeiTopic(Parcel in) {
		this.topicid = in.readLong();
		this.title = in.readString();
		this.name = in.readString();
		this.subtitle = in.readString();
		this.topicicon = in.readString();
		this.nb = in.readInt();
	}

	/**
	 * Required by Parcelable; newArray allocates an array of the requested size for Android to
	 * fill.
	 */
	public static final Creator<BsfaeiTopic> CREATOR = new Creator<BsfaeiTopic>() {
		public BsfaeiTopic createFromParcel(Parcel source) {
			return new BsfaeiTopic(source);
		}

		public BsfaeiTopic[] newArray(int size) {
			return new BsfaeiTopic[size];
		}
	};
}
