/*
 * Wraps one page of a generic list along with its page count, current page and total. The list is
 * fixed at construction and is never null.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class PaginatedList<T> extends DataObject {
	private int pagescount;
	private int currentpage;
	private int total;
	private Glist<T> glist;
	
	/**
	 * A null glist is replaced with a new empty Glist, so getGlist never returns null. The numbers
	 * are stored as given, without checks.
	 */
	public PaginatedList(int pagescount, int currentpage, int total, Glist<T> glist){
		this.pagescount = pagescount;
		this.currentpage = currentpage;
		this.total = total;
		this.glist = glist != null ? glist : new Glist<T>();
	}
	
	/**
	 * This constructor also creates an empty list, so the non-null rule holds here too.
	 */
	public PaginatedList(ICacheContext cacheContext) {
		super(cacheContext);
		glist = new Glist<T>();
	}
	
	public int getPagesCount() {
		return pagescount;
	}

	public void setPagesCount(int pagescount) {
		this.pagescount = pagescount;
	}

	public int getCurrentPage() {
		return currentpage;
	}

	public void setCurrentPage(int currentpage) {
		this.currentpage = currentpage;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * There is no setter, so the contents can be changed only through the object this returns.
	 */
	public Glist<T> getGlist() {
		return glist;
	}
}
