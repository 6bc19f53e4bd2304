/*
 * Holds a note's id, URL and title, and can pass through an Android Parcel so it can be carried
 * between components.
 */
package com.braririx.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.braririx.data.cache.ICacheContext;

public class Note extends DataObject implements Parcelable {
	private long noteid;
	private String noteurl;
	private String notetitle;
	
	/**
	 * Needed by CREATOR, which builds an empty note and then fills its fields straight from the
	 * parcel.
	 */
	public Note() {
	}
	
	public Note(ICacheContext cacheContext) {
		super(cacheContext);
	}

	public long getNoteid() {
		return noteid;
	}
	public void setNoteid(long noteid) {
		this.noteid = noteid;
	}
	public String getNoteurl() {
		return noteurl;
	}
	public void setNoteurl(String noteurl) {
		this.noteurl = noteurl;
	}
	public String getNotetitle() {
		return notetitle;
	}
	public void setNotetitle(String notetitle) {
		this.notetitle = notetitle;
	}

	public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
		@Override
		public Note createFromParcel(Parcel parcel) {
			Note note = new Note();
			// Fields are read in the same order that writeToParcel writes them: id, URL, then
			// title. Changing one order without the other mixes up the fields. The Long read back
			// is unboxed into the primitive noteid.
			note.noteid = (Long) parcel.readValue(Long.class.getClassLoader());
			note.noteurl = (String) parcel.readValue(String.class.getClassLoader());
			note.notetitle = (String) parcel.readValue(String.class.getClassLoader());
			return note;
		}

		@Override
		public Note[] newArray(int arg) {
			return new Note[arg];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeValue boxes noteid to a Long, and that matches the Long cast in createFromParcel.
		out.writeValue(noteid);
		out.writeValue(noteurl);
		out.writeValue(notetitle);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
