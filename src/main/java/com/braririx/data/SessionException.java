/*
 * Checked, so code that can meet an expired session must declare or handle it.
 */
package com.braririx.data;

/**
 * Thrown when the server reports that the session is no longer valid.
 */
public class SessionException extends Exception {

	public SessionException(String message) {
		super(message);
	}

}
