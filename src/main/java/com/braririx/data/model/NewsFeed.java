/*
 * Holds the list of news items in one feed and finds an item by id with a linear scan.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class NewsFeed extends DataObject{
    private List<NewsItem> items = new ArrayList<NewsItem>();

    public NewsFeed(ICacheContext cacheContext) {
        super(cacheContext);
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in the feed. A null list
     * makes findById and getItems unusable.
     */
    public NewsFeed(ICacheContext cacheContext, List<NewsItem> items) {
        super(cacheContext);
        this.items = items;
    }

    /**
     * Returns the first item whose id matches, or null when there is none.
     */
    public NewsItem findById(long id){
        for(NewsItem ni : items){
            if(ni.getId() == id){
                return ni;
            }
        }

        return null;
    }

    public List<NewsItem> getItems(){
        return items;
    }
}
