/*
 * Holds a list of VocabularyContent and looks entries up by vocabularyid. The list starts empty
 * and has no setter, so callers fill it through getItems, which returns it live.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VocabularyContentFeed extends DataObject implements
        Serializable
{
    private List<VocabularyContent> items = new ArrayList<>();

    public VocabularyContentFeed(ICacheContext cacheContext)
    {
        super(cacheContext);
    }

    public VocabularyContent findById(long id)
    {
        VocabularyContent search = null;

        // Linear scan in list order: the first item with a matching id wins, so duplicates after
        // it are never returned, and an empty list or no match gives null.
        for (VocabularyContent item : items)
        {
            if (item.getVocabularyid() == id)
            {
                search = item;
                break;
            }
        }

        return search;
    }

    /**
     * @return The items
     */
    public List<VocabularyContent> getItems()
    {
        return items;
    }


}
