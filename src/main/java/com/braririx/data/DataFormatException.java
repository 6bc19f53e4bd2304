/*
 * Checked, so parsers must declare it and callers such as CacheTask must catch it.
 */
package com.braririx.data;

/**
 * Thrown when a response cannot be parsed into the expected data object.
 */
public class DataFormatException extends Exception {

	public DataFormatException(String message) {
		super(message);
	}

}
