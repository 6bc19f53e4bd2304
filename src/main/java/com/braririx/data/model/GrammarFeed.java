/*
 * Holds a grammar feed: a title and text blocks for its sections, the texts and icons for the
 * valid and not-valid states, and the lessons as GrammarItems. Callers add lessons through the
 * live list returned by getItems(). findById searches that same list, so any lesson added there
 * can be found by its id.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class GrammarFeed extends DataObject {
    private String title;
    private String presentation;
    private String cours;
    private String details;
    private String test;
    private String grammarvalidtext;
    private String grammarvalidicon;
    private String grammarnotvalidtext;
    private String grammarnotvalidicon;
    
    /**
     * Initialized empty and never replaced; getItems() returns this list itself, not a copy.
     */
    private List<GrammarItem> items = new ArrayList<GrammarItem>();

    /**
     * The only constructor, so every feed is built with a cache context argument, which may still
     * be null.
     */
    public GrammarFeed(ICacheContext cacheContext) {
        super(cacheContext);
    }

    /**
     * Linear scan that returns the first item whose lessonid equals id, or null when none matches.
     * When ids repeat, the earlier item wins. DetailedLessonItem entries match too, because they
     * are GrammarItems.
     */
    public GrammarItem findById(long id) {
        GrammarItem res = null;
        for(GrammarItem item : items) {
            if (item.getLessonid() == id) {
                res = item;
                break;
            }
        }
        return res;
    }

    public List<GrammarItem> getItems() {
        return this.items;
    }

    /*
     * Getters and Setters
     */
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPresentation() {
        return this.presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public String getCours() {
        return this.cours;
    }

    public void setCours(String cours) {
        this.cours = cours;
    }

    public String getDetails() {
        return this.details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTest() {
        return this.test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getGrammarvalidtext() {
        return this.grammarvalidtext;
    }

    public void setGrammarvalidtext(String grammarvalidtext) {
        this.grammarvalidtext = grammarvalidtext;
    }

    public String getGrammarvalidicon() {
        return this.grammarvalidicon;
    }

    public void setGrammarvalidicon(String grammarvalidicon) {
        this.grammarvalidicon = grammarvalidicon;
    }

    public String getGrammarnotvalidtext() {
        return this.grammarnotvalidtext;
    }

    public void setGrammarnotvalidtext(String grammarnotvalidtext) {
        this.grammarnotvalidtext = grammarnotvalidtext;
    }

    public String getGrammarnotvalidicon() {
        return this.grammarnotvalidicon;
    }

    public void setGrammarnotvalidicon(String grammarnotvalidicon) {
        this.grammarnotvalidicon = grammarnotvalidicon;
    }

}
