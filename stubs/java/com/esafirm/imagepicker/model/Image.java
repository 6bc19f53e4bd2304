/*
 * Stand-in for the image-picker library's picked-image model (com.esafirm.android:image-picker is not served
 * by any registry). It carries the path of a picked image file.
 */
package com.esafirm.imagepicker.model;

/**
 * Holds only a path; the library's Image also carries id and name and is Parcelable.
 */
public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
