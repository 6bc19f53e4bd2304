/*
 * A GrammarItem subtype that adds no fields or behaviour of its own.
 */
package com.braririx.data.model;

import com.braririx.data.cache.ICacheContext;

public class DetailedLessonItem extends GrammarItem{
    public DetailedLessonItem(ICacheContext cacheContext) {
        super(cacheContext);
    }
}
