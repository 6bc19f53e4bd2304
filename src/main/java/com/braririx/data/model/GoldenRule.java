/*
 * Holds a golden-rule card: icon, block, gradient start and end colors, title, description, extra
 * text and image. Its getters clean the values on read. Strings are trimmed, colors are parsed
 * into Android color ints, and escaped line breaks in the description and extra text become real
 * line breaks.
 */
package com.braririx.data.model;

import android.graphics.Color;

import com.braririx.data.cache.ICacheContext;

public class GoldenRule extends DataObject {
    private String icone;
    private String bloc;
    private String colorStart;
    private String colorEnd;
    private String title;
    private String description;
    private String more;
    private String image;

    public GoldenRule(ICacheContext cacheContext) { super(cacheContext); }
    public GoldenRule(String icone, String bloc, String colorStart, String colorEnd, String title,
                    String description, String more, String image) {
        this.icone = icone;
        this.bloc = bloc;
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
        this.title = title;
        this.description = description;
        this.more = more;
        this.image = image;
    }


    public String getIcone() {
        return icone.trim();
    }

    public String getBloc() {
        return bloc.trim();
    }

    /**
     * Example: "0xFF336699" becomes "#FF336699" and parses to that ARGB int. A null field, or any
     * value Color.parseColor rejects, falls back to red.
     */
    public int getColorStart() {
        try {
            return Color.parseColor(colorStart.trim().replace("0x", "#"));
        } catch (Exception e) {
            return Color.parseColor("red");
        }
    }

    /**
     * Same rule as getColorStart: "0x" is rewritten as "#", and any failure gives red.
     */
    public int getColorEnd() {
        try {
            return Color.parseColor(colorEnd.trim().replace("0x", "#"));
        } catch (Exception e) {
            return Color.parseColor("red");
        }
    }

    public String getTitle() {
        return title.trim();
    }

    public String getDescription() {
        // Replaces each two-character backslash-n sequence with a newline, so text stored with
        // escaped breaks shows on several lines.
        return description.trim().replace("\\n", "\n");
    }

    public String getMore() {
        return more.trim().replace("\\n", "\n");
    }

    public String getImage() {
        return image.trim();
    }
}
