/*
 * Carries a personalised-vocabulary quiz result: a score string, an offline flag that defaults to
 * false, and a list of corrections that starts empty.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

import java.util.ArrayList;
import java.util.List;

public class QuizVocPersoResult extends DataObject {

    public String score;
    public boolean isOffline = false;
    public List<Correction> corrections = new ArrayList<Correction>();

    public QuizVocPersoResult(){
    }

    /**
     * Passes the cache context on to DataObject, which the no-argument constructor does not do.
     */
    public QuizVocPersoResult(ICacheContext context){
        super(context);
    }

}
