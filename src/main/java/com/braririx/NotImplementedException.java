/*
 * Unchecked exception whose message is always "Not implemented".
 */
package com.braririx;

public class NotImplementedException extends IllegalStateException {
	
	private static final long serialVersionUID = 1L;

	public NotImplementedException() {
		super("Not implemented");
	}
}
