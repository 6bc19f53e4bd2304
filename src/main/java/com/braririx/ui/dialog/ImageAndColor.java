/*
 * Immutable pair of a drawable and a color value, set once in the constructor and exposed by
 * getters.
 */
package com.braririx.ui.dialog;

import android.graphics.drawable.Drawable;

public class ImageAndColor {

    private final Drawable image;
    private final int color;

    public ImageAndColor(Drawable image, int color) {
        this.image = image;
        this.color = color;
    }

    public Drawable getImage() {
        return image;
    }

    public int getColor() {
        return color;
    }
}
