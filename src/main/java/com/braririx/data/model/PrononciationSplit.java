/*
 * Pairs an index with a word, passing the word through trimmedOrNull on construction.
 */
package com.braririx.data.model;

public class PrononciationSplit extends DataObject {
    private int idx;
    private String word;

    public PrononciationSplit(final int idx,
                              final String word) {
        this.idx = idx;
        this.word = trimmedOrNull(word);
    }

    public int getIdx() { return idx; }
    public String getWord() { return word; }

}
