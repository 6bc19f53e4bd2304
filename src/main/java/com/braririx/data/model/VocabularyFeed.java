/*
 * Holds a vocabulary page: its category items, its groups, and page texts and icons. The two lists
 * start empty and have no setters, so callers fill them through the live lists returned by
 * getItems and getGroups. findById and findGroupById scan their list in order and return the first
 * match, or null when nothing matches. The text and icon strings are plain stored values with no
 * processing.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class VocabularyFeed extends DataObject
{
    private List<VocabularyCategoryItem> items = new ArrayList<>();
    private List<VocabularyGroupItem> groups = new ArrayList<>();
    private String pagetitle;
    private String intro1;
    private String intro2;
    private String categoryvalidtext;
    private String categoryvalidicon;
    private String categorynotvalidtext;
    private String categorynotvalidicon;
    private String test;

    public VocabularyFeed(ICacheContext cacheContext)
    {
        super(cacheContext);
    }

    public VocabularyCategoryItem findById(long id)
    {
        VocabularyCategoryItem search = null;

        // Example: for items with ids 4, 7, 7, findById(7) returns the first 7 in the list and
        // findById(9) returns null. Cost grows with the list length.
        for (VocabularyCategoryItem item : items)
        {
            if (item.getCategoryid() == id)
            {
                search = item;
                break;
            }
        }

        return search;
    }

    public VocabularyGroupItem findGroupById(long id)
    {
        VocabularyGroupItem searchGroup = null;

        for (VocabularyGroupItem group : groups)
        {
            // Groups are matched on getNumber() rather than on an id field. The first group in
            // list order with that number is returned.
            if (group.getNumber() == id)
            {
                searchGroup = group;
                break;
            }
        }

        return searchGroup;
    }

    /**
     * @return The categories
     */
    public List<VocabularyCategoryItem> getItems()
    {
        return items;
    }

    /**
     * @return The groups
     */
    public List<VocabularyGroupItem> getGroups()
    {
        return groups;
    }

    public String getPagetitle()
    {
        return pagetitle;
    }

    public void setPagetitle(String _pagetitle)
    {
        this.pagetitle = _pagetitle;
    }

    public String getIntro1()
    {
        return intro1;
    }

    public void setIntro1(String _intro1)
    {
        this.intro1 = _intro1;
    }

    public String getIntro2()
    {
        return intro2;
    }

    public void setIntro2(String _intro2)
    {
        this.intro2 = _intro2;
    }

    public String getCategoryvalidtext()
    {
        return categoryvalidtext;
    }

    public void setCategoryvalidtext(String _categoryvalidtext)
    {
        this.categoryvalidtext = _categoryvalidtext;
    }

    public String getCategoryvalidicon()
    {
        return categoryvalidicon;
    }

    public void setCategoryvalidicon(String _categoryvalidicon)
    {
        this.categoryvalidicon = _categoryvalidicon;
    }

    public String getCategorynotvalidtext()
    {
        return categorynotvalidtext;
    }

    public void setCategorynotvalidtext(String _categorynotvalidtext)
    {
        this.categorynotvalidtext = _categorynotvalidtext;
    }

    public String getCategorynotvalidicon()
    {
        return categorynotvalidicon;
    }

    public void setCategorynotvalidicon(String _categorynotvalidicon)
    {
        this.categorynotvalidicon = _categorynotvalidicon;
    }

    public String getTest()
    {
        return test;
    }

    public void setTest(String _test)
    {
        this.test = _test;
    }


}
