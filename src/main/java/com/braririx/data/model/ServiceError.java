/*
 * A null message is allowed: isInvalidSession then returns false, because equalsIgnoreCase on the
 * literal accepts null.
 */
package com.braririx.data.model;

/**
 * An error reported by the server in place of the requested data.
 */
public class ServiceError extends DataObject {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The server tells an expired session only by the message "invalid session", in any case.
	 */
	public boolean isInvalidSession() {
		return "invalid session".equalsIgnoreCase(message);
	}
}
