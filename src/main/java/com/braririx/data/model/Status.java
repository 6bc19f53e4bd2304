/*
 * isSuccess compares case-insensitively, so "SUCCESS" or "True" also pass, and a null message
 * gives false rather than an exception.
 */
package com.braririx.data.model;

/**
 * The status of a request that returns no data. The message is either the server's status text
 * ("success" or "true") or its message.
 */
public class Status extends DataObject {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return "success".equalsIgnoreCase(message) || "true".equalsIgnoreCase(message);
	}
}
