/*
 * Every field is set once by the only constructor, and no setters follow, so a material cannot
 * change after it is built. Its id is a long while its parentId is a String, so the two cannot be
 * compared directly.
 */
package com.braririx.data.model;

/**
 * A material linked to a lesson or a report: a news item, a topic, a document... The type decides
 * how it opens, and link and parentId tell where (both may be null).
 */
public class LessonMaterials extends DataObject {
	private long id;
	private String description;
	private String title;
	private String icon;
	private String link;
	/**
	 * Read through getType; the values it may take are not defined in this class.
	 */
	private int type;
	private int typeMedia;
	private String parentId;

	public LessonMaterials(long id, String description, String title, String icon, String link, int type, int typeMedia, String parentId) {
		this.id = id;
		this.description = description;
		this.title = title;
		this.icon = icon;
		this.link = link;
		this.type = type;
		this.typeMedia = typeMedia;
		this.parentId = parentId;
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public int getType() {
		return type;
	}

	/**
	 * 3 means video.
	 */
	public int getTypeMedia() {
		return typeMedia;
	}

	public String getParentId() {
		return parentId;
	}
}
