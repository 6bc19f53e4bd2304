/*
 * Plain holder for a word, an id and two URL strings, all filled field by field.
 */
package com.braririx.data.model;

public class Reverso {

    public String word;
    public String urlson;
    public Long id;
    public String urltxt;

    public Reverso() {

    }
}
