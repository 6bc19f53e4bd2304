/*
 * Holds a slot-booking offer: a maximum count, a date and a list of further slots.
 */
package com.braririx.data.model;

import java.util.Date;
import java.util.List;

public class BookMoreSlots extends DataObject {

	int maximum;
	Date dlc;
	Glist<MoreSlots> others;

	public BookMoreSlots(int maximum, Date dlc, Glist<MoreSlots> others) {
		this.maximum = maximum;
		this.dlc = dlc;
		this.others = others;
	}

	public int getMaximum() {
		return maximum;
	}

	/**
	 * Unwraps the Glist, returning null when the wrapper or its inner list is null.
	 */
	public List<MoreSlots> getOthers() {
		if (others != null && others.getList() != null) {
			return others.getList();
		}
		return null;
	}

	public Date getDlc() {
		return dlc;
	}

}
