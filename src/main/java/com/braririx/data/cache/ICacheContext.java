/*
 * Supplies the relative path under which Cache stores an object's file.
 */
package com.braririx.data.cache;

public interface ICacheContext {

	String getPath();

}
