/*
 * Holds an introduction, a select text and a list of professional topics, and finds a topic by id.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalFeed extends DataObject {
	private String introduction;
	private String select;
	private List<ProfessionalItem> topiclist = new ArrayList<ProfessionalItem>();
	
	/**
	 * Builds the feed without a cache context.
	 */
	public ProfessionalFeed(){
		
	}
	
	public ProfessionalFeed(ICacheContext cacheContext) {
		super(cacheContext);
	}
	
	/**
	 * Scans the topics in order and returns the first with a matching id, or null when there is
	 * none.
	 */
	public ProfessionalItem findById(long id){
		for(ProfessionalItem pi : topiclist){
			if(pi.getId() == id){
				return pi;
			}
		}

		return null;
	}

	public List<ProfessionalItem> getItems() {
		return topiclist;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String value) {
		this.introduction = value;
	}

	/**
	 * Reads the value stored by setSelect, even though the two names differ.
	 */
	public String getTextSelect() {
		return select;
	}

	public void setSelect(String value) {
		this.select = value;
	}
}
