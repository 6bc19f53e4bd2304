/*
 * Holds the outcome of one quiz question as public fields that callers, such as
 * Glist.createOfflineResults, write directly.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

/**
 *	Correction
 *  Class representing a QCM Correction.
 */
public class Correction extends DataObject {

    public int     numquestion;
    public boolean iscorrect;
    public String  userresponse;
    public String  correctresponse;
    public String  question;


    public Correction(ICacheContext cacheContext) { super(cacheContext); }
    /**
     * Leaves the cache context unset; the fields start at 0, false and null.
     */
    public Correction() {
    }

}
