/*
 * Holds one training topic's ids, texts and cache flag. It is built either empty around a cache
 * context and filled through setters, or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor move the same four longs, five strings and one byte in the same order, so the two
 * must always be changed together. The topic introduction, vocabulary list and news feed are set
 * only through setters and do not travel through the parcel. The validated and not-validated
 * getters return fixed values that do not depend on any field.
 */
package com.braririx.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalItem extends DataObject implements Parcelable {
    private long topicid;
    private long presentation_newsfeedid;
    private long objectives_newsfeedid;
    private long summary_newsfeedid;
    private String title;
    private String subtitle;
    private String topicicon;
    private String presentation_text;
    private String objectives_text;
    private String topicintroduction;
    private boolean cached;
    /**
     * Starts as an empty list in every constructor, so getVocabularyFeed returns a non-null list
     * until setVocabularyfeed replaces it with whatever is passed, null included.
     */
    private List<Vocabulary> vocabulary = new ArrayList<Vocabulary>();
    private NewsFeed newsfeed;

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<ProfessionalItem> CREATOR = new Creator<ProfessionalItem>() {
        public ProfessionalItem createFromParcel(Parcel in) {
            return new ProfessionalItem(in);
        }

        public ProfessionalItem[] newArray(int size) {
            return new ProfessionalItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ProfessionalItem(ICacheContext cache) {
        super(cache);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: topicid, the three news feed
     * ids, title, subtitle, icon, presentation, objectives, then the cached byte.
     */
    public ProfessionalItem(Parcel in) {
        topicid = in.readLong();
        presentation_newsfeedid = in.readLong();
        objectives_newsfeedid = in.readLong();
        summary_newsfeedid = in.readLong();
        title = in.readString();
        subtitle = in.readString();
        topicicon = in.readString();
        presentation_text = in.readString();
        objectives_text = in.readString();
        // The flag travels as one byte, and any nonzero value reads back as true.
        cached = in.readByte() != 0;
    }

    public long getId() {
        return topicid;
    }

    public String getTopicintroduction() { return topicintroduction; }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * The thumbnail link lives in the topicicon field, which setThumbnailLink also writes.
     */
    public String getThumbnailLink() {
        return topicicon;
    }

    public String getPresentation() { return presentation_text; }

    public String getObjectives() { return objectives_text; }

    public long getPresentationId() {
        return presentation_newsfeedid;
    }

    public long getObjectivesId() {
        return objectives_newsfeedid;
    }

    public long getSummaryId() {
        return summary_newsfeedid;
    }

    public NewsFeed getNewsfeed() {
        return newsfeed;
    }

    public List<Vocabulary> getVocabularyFeed() {
        return vocabulary;
    }

    public void setId(long value) {
        topicid = value;
    }

    public void setTopicintroduction(String value) {
        topicintroduction = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setSubtitle(String value) {
        subtitle = value;
    }

    public void setThumbnailLink(String value) {
        topicicon = value;
    }

    public void setPresentation(String value) { presentation_text = value; }

    public void setObjectives(String value) { objectives_text = value; }

    public void setPresentationId(long value) {
        presentation_newsfeedid = value;
    }

    public void setObjectivesId(long value) {
        objectives_newsfeedid = value;
    }

    public void setSummaryId(long value) {
        summary_newsfeedid = value;
    }

    public void setNewsfeed(NewsFeed feed) {
        newsfeed = feed;
    }

    /**
     * Keeps the passed list reference without copying it, so later changes the caller makes to
     * that list show up here.
     */
    public void setVocabularyfeed(List<Vocabulary> feed) {
        vocabulary = feed;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean value) {
        cached = value;
    }

    /**
     * The two icon getters return an empty string and the two text getters return constant English
     * labels, whatever state the object is in.
     */
    public String getValidicon() { return ""; }
    public String getValidtext() { return "Training unit validated"; }
    public String getNotValidicon() { return ""; }
    public String getNotValidtext() { return "Training unit not validated"; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(topicid);
        dest.writeLong(presentation_newsfeedid);
        dest.writeLong(objectives_newsfeedid);
        dest.writeLong(summary_newsfeedid);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(topicicon);
        dest.writeString(presentation_text);
        dest.writeString(objectives_text);
        // The boolean is written as 1 or 0 so that the reader's nonzero test recovers it.
        dest.writeByte((byte) (cached ? 1 : 0));
    }
}
