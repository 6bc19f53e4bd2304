/*
 * Holds the outcome of a pronunciation check: a score, whether it passed, the original text, the
 * word split entries and a further string kept as given.
 */
package com.braririx.data.model;

import java.util.List;

public class PrononciationResult extends DataObject {
    double score;
    boolean validated;
    String original;
    Glist<PrononciationSplit> split;
    String fromGoogle;

    public PrononciationResult(final double score,
                               final boolean validated,
                               final String orig,
                               final Glist<PrononciationSplit> split,
                               final String fromGoogle) {
        this.score = score;
        this.validated = validated;
        // The original text goes through trimmedOrNull, while fromGoogle is stored untouched.
        this.original = trimmedOrNull(orig);
        this.split = split;
        this.fromGoogle = fromGoogle;
    }

    public double getScore() { return score; }
    public boolean isValidated() { return validated; }
    public String getOriginal() { return original; }
    /**
     * Returns null when the Glist or its inner list is missing and otherwise the inner list
     * itself, so callers must check for null.
     */
    public List<PrononciationSplit> getSplit() { return (split == null || split.getList() == null)
                                                    ? null : split.getList(); }
    public String getGoogle() { return fromGoogle; }

}
