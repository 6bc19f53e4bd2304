/*
 * Holds a pronunciation introduction and a list of topics, and can look up a topic by its id.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class PrononciationFeed extends DataObject {
    private Glist<PrononciationTopic> topiclist;
    private String introduction;

    public PrononciationFeed(final String introduction, Glist<PrononciationTopic> items) {
        // A null introduction becomes an empty string; any other value is trimmed.
        this.introduction = introduction == null ? "" : introduction.trim();
        topiclist = items;
    }

    public PrononciationFeed(ICacheContext cache) {
        super(cache);
    }

    /**
     * Scans the list in order and returns the first topic whose id matches, or null when none
     * does. It needs topiclist to be set, which only the first constructor does.
     */
    public PrononciationTopic findById(long id) {
        for (PrononciationTopic rec : topiclist.getList()) {
            if (rec.getTopicid() == id) {
                return rec;
            }
        }
        return null;
    }

    public Glist<PrononciationTopic> getItems() { return topiclist; }
    public String getIntroduction() { return introduction; }
}
