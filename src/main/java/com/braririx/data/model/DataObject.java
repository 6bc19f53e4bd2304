/*
 * Base for the model classes: it carries an optional cache context and a web-service request type,
 * supports Java serialization and shallow cloning, and offers helpers for subclasses. The cache
 * context is set only through the one-argument constructor or setCacheContext; the no-argument
 * constructor leaves it null.
 */
package com.braririx.data.model;

import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.braririx.data.WebServiceRequestType;
import com.braririx.data.cache.ICacheContext;
import com.braririx.debug.Log;

import java.io.Serializable;
import java.util.List;

/**
 * DataObject
 * Base class of the data objects like
 * Glist, ..
 */
public class DataObject implements Serializable, Cloneable {
    private ICacheContext cacheContext;
    private WebServiceRequestType requestType;

    public DataObject() {
    }

    public DataObject(ICacheContext cacheContext) {
        this.cacheContext = cacheContext;
    }

    public ICacheContext getCacheContext() {
        return cacheContext;
    }

    public void setCacheContext(ICacheContext cacheContext) {
        this.cacheContext = cacheContext;
    }

    public void debug(String tag) {
        // Serializes the whole object with Gson, pretty-printed and with nulls included, and logs
        // it at info level under the given tag.
        Log.i(tag, tag + " debug :\n" + new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(this));
    }

    public WebServiceRequestType getRequestType() { return requestType; }

    public void setRequestType(WebServiceRequestType requestType) { this.requestType = requestType; }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy shares the cache context and any
        // referenced lists with the original.
        return super.clone();
    }

    @Nullable
    protected String trimmedOrNull(@Nullable String value) {
        return value != null ? value.trim() : value;
    }

    @Nullable
    protected List<DataObject> listOrNull(@Nullable Glist<DataObject> values) {
        // Returns the wrapped list. It returns null both when the Glist itself is null and when it
        // holds a null list.
        return values == null ? null : values.getList() == null ? null : values.getList();
    }
}
