/*
 * Holds one vocabulary entry's id, icon, title and url. Gson annotations map these fields to JSON,
 * and Parcelable lets the entry pass between Android components. writeToParcel writes the four
 * fields with writeValue in a fixed order, and CREATOR reads them back with readValue in that same
 * order, so the two lists must change together. writeValue stores a type tag with each value,
 * which lets null fields survive the round trip.
 */
package com.braririx.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vocabulary extends DataObject implements Parcelable
{
    @SerializedName("vocabularyid")
    @Expose
    private Long vocabularyid;
    @SerializedName("vocabularyicon")
    @Expose
    private String vocabularyicon;
    @SerializedName("vocabularytitle")
    @Expose
    private String vocabularytitle;
    @SerializedName("vocabularyurl")
    @Expose
    private String vocabularyurl;

    /**
     * @return The vocabularyid
     */
    public Long getVocabularyid()
    {
        return vocabularyid;
    }

    /**
     * @param vocabularyid The vocabularyid
     */
    public void setVocabularyid(Long vocabularyid)
    {
        this.vocabularyid = vocabularyid;
    }

    /**
     * @return The vocabularyicon
     */
    public String getVocabularyicon()
    {
        return vocabularyicon;
    }

    /**
     * @param vocabularyicon The vocabularyicon
     */
    public void setVocabularyicon(String vocabularyicon)
    {
        this.vocabularyicon = vocabularyicon;
    }

    /**
     * @return The vocabularytitle
     */
    public String getVocabularytitle()
    {
        return vocabularytitle;
    }

    /**
     * @param vocabularytitle The vocabularytitle
     */
    public void setVocabularytitle(String vocabularytitle)
    {
        this.vocabularytitle = vocabularytitle;
    }

    /**
     * @return The vocabularyurl
     */
    public String getVocabularyurl()
    {
        return vocabularyurl;
    }

    /**
     * @param vocabularyurl    The vocabularyurl
     */
    public void setVocabularyurl(String vocabularyurl)
    {
        this.vocabularyurl = vocabularyurl;
    }


    public static final Parcelable.Creator<Vocabulary> CREATOR = new Parcelable.Creator<Vocabulary>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public Vocabulary createFromParcel(Parcel in)
        {
            // Vocabulary declares no constructor, so this is the implicit one that calls
            // DataObject's no-argument constructor.
            Vocabulary instance = new Vocabulary();
            // Reads must follow writeToParcel's order: id, icon, title, url. Swapping the id with
            // a string would throw ClassCastException, and swapping two strings would silently mix
            // up the fields.
            instance.vocabularyid = ((Long) in.readValue((Long.class.getClassLoader())));
            instance.vocabularyicon = ((String) in.readValue((String.class.getClassLoader())));
            instance.vocabularytitle = ((String) in.readValue((String.class.getClassLoader())));
            instance.vocabularyurl = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Vocabulary[] newArray(int size)
        {
            // Returns an array of nulls for Parcel to fill when it unmarshals Vocabulary arrays.
            return (new Vocabulary[size]);
        }

    };

    @Override
    public int describeContents()
    {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(vocabularyid);
        dest.writeValue(vocabularyicon);
        dest.writeValue(vocabularytitle);
        dest.writeValue(vocabularyurl);
    }

}
