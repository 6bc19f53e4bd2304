/*
 * Groups course categories under a theme color and title. Unlike CoursCategory, it does not extend
 * DataObject. Its getters trim on read, and the color getter rewrites "0x" as "#" the same way.
 */
package com.braririx.data.model;

public class CoursTheme {

    private String color;
    private String title;
    private Glist<CoursCategory> categories;

    public CoursTheme(String color, String title, Glist<CoursCategory> categories) {
        this.color      = color;
        this.title      = title;
        this.categories = categories;
    }

    public String getColor() {
        return color.trim().replace("0x", "#");
    }

    public String getTitle() {
        return title.trim();
    }

    public Glist<CoursCategory> getCategories() {
        return categories;
    }
}
