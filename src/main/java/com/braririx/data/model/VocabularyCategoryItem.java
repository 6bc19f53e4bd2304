/*
 * Describes one vocabulary category with its icon, id, title, group number, valid flag, list of
 * pages and two state flags, isSection and cached. Setters store their argument as given.
 * setCached is the only one that does more: it logs the new value through the project's Log before
 * storing it. VocabularyFeed finds these items by comparing getCategoryid with a requested id.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;
import com.braririx.debug.Log;

import java.util.ArrayList;

public class VocabularyCategoryItem extends DataObject
{
    private String categoryicon;
    private long categoryid;
    private String categorytitle;
    private long categorygroup;
    private boolean categoryvalid;
    /**
     * Starts false explicitly; cached has no initializer and so also starts false.
     */
    private boolean isSection = false;
    private boolean cached;

    /**
     * Starts as an empty list. getCategoryPages returns this same list, so adding pages through it
     * changes the item. setCategoryPages replaces the reference without copying, so passing null
     * makes getCategoryPages return null.
     */
    private ArrayList<VocabularyCategoryPage> categoryPages = new ArrayList<>();

    public VocabularyCategoryItem(ICacheContext cacheContext)
    {
        super(cacheContext);
    }

    /**
     * @return The categoryicon
     */
    public String getCategoryicon()
    {
        return categoryicon;
    }

    /**
     * @param categoryicon The categoryicon
     */
    public void setCategoryicon(String categoryicon)
    {
        this.categoryicon = categoryicon;
    }

    /**
     * @return The categoryid
     */
    public long getCategoryid()
    {
        return categoryid;
    }

    /**
     * @param categoryid The categoryid
     */
    public void setCategoryid(long categoryid)
    {
        this.categoryid = categoryid;
    }

    /**
     * @return The categorytitle
     */
    public String getCategorytitle()
    {
        return categorytitle;
    }

    /**
     * @param categorytitle The categorytitle
     */
    public void setCategorytitle(String categorytitle)
    {
        this.categorytitle = categorytitle;
    }

    /**
     * @return The categorygroup
     */
    public long getCategorygroup()
    {
        return categorygroup;
    }

    /**
     * @param categorygroup The categorygroup
     */
    public void setCategorygroup(long categorygroup)
    {
        this.categorygroup = categorygroup;
    }

    /**
     * @return The categoryvalid
     */
    public boolean isCategoryvalid()
    {
        return categoryvalid;
    }

    /**
     * @param categoryvalid The categoryvalid
     */
    public void setCategoryvalid(boolean categoryvalid)
    {
        this.categoryvalid = categoryvalid;
    }

    public ArrayList<VocabularyCategoryPage> getCategoryPages()
    {
        return categoryPages;
    }

    public void setCategoryPages(ArrayList<VocabularyCategoryPage> categoryPages)
    {
        this.categoryPages = categoryPages;
    }

    public boolean isSection()
    {
        return isSection;
    }

    public void setIsSection(boolean _IsSection)
    {
        this.isSection = _IsSection;
    }

    public boolean isCached()
    {
        return cached;
    }

    public void setCached(boolean _cached)
    {
        // Boolean.toString yields "true" or "false". The log line is written before the field
        // changes.
        Log.d(this, "VocabularyCategoryItem setCached: " + Boolean.toString(_cached));

        this.cached = _cached;
    }
}
