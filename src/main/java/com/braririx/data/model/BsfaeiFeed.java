/*
 * Holds a feed of topics behind an introduction text and finds a topic by its id.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class BsfaeiFeed extends DataObject {

	private String introduction;
	private Glist<BsfaeiTopic> topiclist;

	public BsfaeiFeed(String introduction, Glist<BsfaeiTopic> topiclist) {
		// A null introduction becomes an empty string; anything else is trimmed.
		this.introduction = introduction != null ? introduction.trim() : "";
		this.topiclist = topiclist;
	}

	public BsfaeiFeed(ICacheContext cacheContext) {
		super(cacheContext);
	}

	/**
	 * Linear scan that returns the first topic with a matching id, or null. It needs topiclist to
	 * be non-null, which the cache-context constructor does not provide.
	 */
	public BsfaeiTopic findById(long topicId) {
		BsfaeiTopic result = null;
		for (BsfaeiTopic topic : this.topiclist.getList()) {
			if (topic.getTopicid() == topicId) {
				result = topic;
				break;
			}
		}
		return result;
	}

	public Glist<BsfaeiTopic> getItems() {
		return topiclist;
	}

	public String getIntroduction() {
		return introduction;
	}

}
