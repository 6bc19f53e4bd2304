/*
 * Holds a competence's title, percentage, value and color text; the color is turned into an
 * Android color int when read.
 */
package com.braririx.data.model;

import android.graphics.Color;

public class TaCompetence {
    private String title;
    private double percent;
    private double value;
    private String color;

    public TaCompetence(String _title, double _percent, double _value, String _color) {
        super();
        title = _title;
        percent = _percent;
        value = _value;
        color = _color;
    }

    public String getTitle() {
        return title.trim();
    }

    public double getPercent() {
        return percent;
    }

    public double getValue() {
        return value;
    }

    /**
     * Accepts "0x"-prefixed hex by rewriting it to "#", so "0xFF0000" becomes "#FF0000". Any parse
     * failure, including a null color, falls back to red.
     */
    public int getColor() {
        try {
            return Color.parseColor(color.trim().replace("0x", "#"));
        } catch (Exception e) {
            return Color.parseColor("red");
        }
    }
}
