/*
 * Holds one sentence to pronounce: its id, text, sound reference, an optional translation and an
 * optional correction result. It can be built from values, around a cache context, or from a
 * Parcel. Only the id, text and sound pass through the parcel, written and read in that order.
 */
package com.braririx.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.braririx.data.cache.ICacheContext;

public class PrononciationExpression extends DataObject implements Parcelable {
    private int sentence_id;
    private String txt;
    private String sound;
    private String translation;
    private PrononciationResult correction;

    public PrononciationExpression(final int idSentence,
                                   final String txt,
                                   final String sound,
                                   final PrononciationResult correction,
                                   final String trad) {
        sentence_id = idSentence;
        // A null text or sound becomes an empty string and any other value is trimmed, so getTxt
        // and getSound never return null after this constructor.
        this.txt = txt == null ? "" : txt.trim();
        this.sound = sound == null ? "" : sound.trim();
        this.correction = correction;
        // The translation goes through trimmedOrNull, unlike the text and sound above.
        translation = trimmedOrNull(trad);
    }

    /**
     * Leaves every field at its default: null strings, id 0 and no correction.
     */
    public PrononciationExpression(ICacheContext cache) {
        super(cache);
    }

    public String getTxt() { return txt; }
    public String getSound() { return sound; }
    public int getSentenceId() { return sentence_id; }
    public String getTranslation() { return translation; }
    public PrononciationResult getCorrection() { return correction; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sentence_id);
        dest.writeString(txt);
        dest.writeString(sound);
    }

    public static final Parcelable.Creator<PrononciationExpression> CREATOR
            = new Parcelable.Creator<PrononciationExpression>() {
        public PrononciationExpression createFromParcel(Parcel in) {
            return new PrononciationExpression(in);
        }

        public PrononciationExpression[] newArray(int size) {
            return new PrononciationExpression[size];
        }
    };

    /**
     * Must read the id, text and sound in the same order that writeToParcel writes them.
     */
    public PrononciationExpression(Parcel in) {
        sentence_id = in.readInt();
        txt = in.readString();
        sound = in.readString();
    }
}
