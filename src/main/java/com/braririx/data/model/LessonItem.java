/*
 * Lesson record that combines teacher details, a Glist of LessonContact entries, date, Slot,
 * course id, a Glist of LessonMaterials, status and type codes, a visio flag, timezone and rating
 * data. Besides plain accessors, it derives display values from its lists. getPhones and
 * getFirstContact read contacts, while four methods scan materials in list order for the first
 * matching link or id. Those four return "" or 0 when nothing matches or a list is null or empty.
 */
package com.braririx.data.model;

public class LessonItem extends DataObject {

	private long idprof; // Teacher
	private String teacher_firstname; // Teacher
	private String teacher_lastname; // Teacher
	private String teacher_pic; // Teacher
	private Glist<LessonContact> contacts;
	private String date;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or replace the
	 * slot directly.
	 */
	Slot slot;
	private long idCours;
	private Glist<LessonMaterials> materials;
	private int status;
	private int type_id;

	private boolean visio;

	private String timezone;

	private double nbStars;
	private String flag;
	private int nbNotes;

	public double getNbStars(){
		return nbStars;
	}
	public String getFlag(){
		return flag;
	}
	public int getNbNotes(){
		return nbNotes;
	}

	public LessonItem(long idprof, String teacher_firstname, String teacher_lastname, String teacher_pic, Glist<LessonContact> contacts, String date, Slot slot, long idCours, Glist<LessonMaterials> materials, int status, int type_id, boolean visio, String timezone, double nbStars, String flag, int nbNotes) {
		this.idprof = idprof;
		this.teacher_firstname = teacher_firstname;
		this.teacher_lastname = teacher_lastname;
		this.teacher_pic = teacher_pic;
		this.contacts = contacts;
		this.date = date;
		this.slot = slot;
		this.idCours = idCours;
		this.materials = materials;
		this.status = status;
		this.type_id = type_id;
		this.visio = visio;
		this.timezone = timezone;
		this.nbStars = nbStars;
		this.flag = flag;
		this.nbNotes = nbNotes;
	}

	/**
	 * Short form for a lesson known only by course id, date and slot. Every other field keeps its
	 * default, so contacts and materials are null, which the list-based getters handle by
	 * returning "", 0 or null.
	 */
	public LessonItem(long idCours, String date, Slot slot) {
		this.date = date;
		this.slot = slot;
		this.idCours = idCours;
	}

	public long getIdprof() {
		return idprof;
	}

	/**
	 * Trims the stored name and throws NullPointerException if it is null, as after the short
	 * constructor.
	 */
	public String getTeacher_firstname() {
		return teacher_firstname.trim();
	}

	/**
	 * Joins the full phone strings of at most the first two contacts, skipping empty ones. For
	 * example, "+33 612" and "614" give "+33 612 / 614".
	 */
	public String getPhones() {
		if (contacts == null || contacts.getList() == null || contacts.getList().size() == 0)
			return "";

		String separator = "";
		StringBuilder builder = new StringBuilder("");

		for (int i = 0; i < contacts.getList().size() && i < 2; i++) {
			if (!contacts.getList().get(i).getFullPhone().equalsIgnoreCase("")) {
				builder.append(separator);
				builder.append(contacts.getList().get(i).getFullPhone());
			}

			separator = " / ";
		}

		return builder.toString();
	}

	public String getTeacher_lastname() {
		return teacher_lastname;
	}

	public String getTeacher_pic() {
		return teacher_pic;
	}

	public Glist<LessonContact> getContacts() {
		return contacts;
	}

	public String getDate() {
		return date;
	}

	public Slot getSlot() {
		return slot;
	}

	public long getIdCours() {
		return idCours;
	}

	public Glist<LessonMaterials> getMaterials() {
		return materials;
	}

	public int getStatus() {
		return status;
	}

	public int getType_id() {
		return type_id;
	}

	public boolean isVisio() {
		return visio;
	}

	public void setIdprof(long idprof) {
		this.idprof = idprof;
	}

	public void setTeacher_firstname(String teacher_firstname) {
		this.teacher_firstname = teacher_firstname;
	}

	public void setTeacher_lastname(String teacher_lastname) {
		this.teacher_lastname = teacher_lastname;
	}

	public void setTeacher_pic(String teacher_pic) {
		this.teacher_pic = teacher_pic;
	}

	public void setContacts(Glist<LessonContact> contacts) {
		this.contacts = contacts;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSlot(Slot slot) {
		this.slot = slot;
	}

	public void setIdCours(long idCours) {
		this.idCours = idCours;
	}

	public void setMaterials(Glist<LessonMaterials> materials) {
		this.materials = materials;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public void setVisio(boolean visio) {
		this.visio = visio;
	}

	/**
	 * Returns the first contact, or null when there is none, so callers must null-check.
	 */
	public LessonContact getFirstContact() {
		if (contacts != null && contacts.getList() != null && contacts.getList().size() > 0)
			return contacts.getList().get(0);

		return null;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * Returns the first non-empty link of any material type, in list order.
	 */
	public String getActivitySheetUrl() {
		if (materials != null && materials.getList() != null && materials.getList().size() > 0) {
			for (int i = 0; i < materials.getList().size(); i++) {
				String url = materials.getList().get(i).getLink();
				if (url != null && !url.equalsIgnoreCase(""))
					return url;
			}
		}

		return "";
	}

	/**
	 * Works like getActivitySheetUrl but only considers materials of type 20, skipping those whose
	 * link is null or empty.
	 */
	public String getRapportUrl() {
		if (materials != null && materials.getList() != null && materials.getList().size() > 0) {
			for (int i = 0; i < materials.getList().size(); i++) {
				if (materials.getList().get(i).getType() == 20) {
					String url = materials.getList().get(i).getLink();
					if (url != null && !url.equalsIgnoreCase(""))
						return url;
				}
			}
		}

		return "";
	}

	/**
	 * Picks the same material as getActivitySheetUrl (the first with a non-empty link) and returns
	 * its id, or 0 when none exists.
	 */
	public long getActivitySheetId() {
		long id = 0L;
		String url = "";

		if (materials != null && materials.getList() != null && materials.getList().size() > 0) {
			for (int i = 0; i < materials.getList().size(); i++) {
				url = materials.getList().get(i).getLink();
				if (url != null && !url.equalsIgnoreCase("")) {
					id = materials.getList().get(i).getId();
					break;
				}
			}
		}

		return id;
	}

	/**
	 * Also targets type 20 but stops at the first such material whatever its link. It can
	 * therefore return null or "" where getRapportUrl would go on to a later type-20 entry.
	 */
	public String getReportUrl() {
		String url = "";

		if (materials != null && materials.getList() != null && materials.getList().size() > 0) {
			for (int i = 0; i < materials.getList().size(); i++) {
				if (materials.getList().get(i).getType() == 20) {
					url = materials.getList().get(i).getLink();
					break;
				}
			}
		}

		return url;
	}
}
