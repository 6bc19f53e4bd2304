/*
 * Pairs a Date and Slot with a Glist of SelectableItem teachers, a checked flag, and optional
 * country code and phone that start null. Teacher selection lives on the items themselves.
 * getTeachersWithPreselected rewrites their selected flags, and getTeacher and
 * getSelectedTeacherName read them back through Utils.wsListSelected, so the order of calls
 * decides which teacher is reported.
 */
package com.braririx.data.model;

import com.braririx.Utils;

import java.util.Date;

public class MoreSlots extends DataObject {

	private Date date;
	private Slot slot;
	private boolean checked = false;
	private Glist<SelectableItem> teachers;
	private String countrycode;
	private String phone;

	public MoreSlots(Date date, Slot slot, Glist<SelectableItem> teachers) {

		this.date = date;
		this.slot = slot;
		this.teachers = teachers;

		this.countrycode = null;
		this.phone = null;
	}

	public Date getDate() {
		return date;
	}

	public Slot getSlot() {
		return slot;
	}

	public Glist<SelectableItem> getTeachers() {
		return teachers;
	}

	/**
	 * Clears every item's selection, then selects items whose id equals the teacher's id as text,
	 * ignoring case; for example, id 42 matches item id "42". Passing null leaves none selected.
	 * It changes and returns the same list, and a null teachers list throws.
	 */
	public Glist<SelectableItem> getTeachersWithPreselected(Teacher preselectedTeacher) {
		if (teachers.getList().size() > 0) {
			for (SelectableItem item : teachers.getList()) {
				item.setSelected(false);
				if (preselectedTeacher != null) {
					final String id = "" + preselectedTeacher.getId();
					if (item.getId().equalsIgnoreCase(id))
						item.setSelected(true);
				}
			}
		}
		return teachers;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public SelectableItem getTeacher() {
		return Utils.wsListSelected(teachers);
	}

	/**
	 * Returns the label of the item Utils.wsListSelected picks, or "" when that call returns null.
	 */
	public String getSelectedTeacherName() {
		SelectableItem it = Utils.wsListSelected(teachers);
		if (it == null)
			return "";
		else
			return it.getLabel();

	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public String getPhone() {
		return phone;
	}

}
