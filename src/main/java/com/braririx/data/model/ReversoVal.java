/*
 * Groups four strings (a language, a code, a direction and a voice) set through the constructor;
 * all four fields stay public and writable.
 */
package com.braririx.data.model;

public class ReversoVal {
    public String lang;
    public String code;
    public String direction;
    public String voice;

    public ReversoVal(String alang, String acode, String adirection, String avoice) {
        lang = alang;
        code = acode;
        direction = adirection;
        voice = avoice;
    }
}
