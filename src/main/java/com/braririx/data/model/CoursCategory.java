/*
 * Holds one course category. The getters for the text fields return trimmed values, and the color
 * getter also rewrites "0x" as "#".
 */
package com.braririx.data.model;

public class CoursCategory extends DataObject {

    private long   id;
    private String color;
    private String title;
    private String description;
    private String image;
    private int    nb;

    public CoursCategory(long id, String color, String title, String description, String image, int nb) {
        this.id          = id;
        this.color       = color;
        this.title       = title;
        this.description = description;
        this.image       = image;
        this.nb          = nb;
    }

    public long getId() {
        return id;
    }

    public String getColor() {
        // Example: " 0xFF8800 " becomes "#FF8800". Every "0x" in the string is replaced, not only
        // a leading one. A null field throws NullPointerException here, as in the other trimming
        // getters.
        return color.trim().replace("0x", "#");
    }

    public String getTitle() {
        return title.trim();
    }

    public String getDescription() {
        return description.trim();
    }

    public String getImage() {
        return image.trim();
    }

    public int getNb() {
        return nb;
    }
}
