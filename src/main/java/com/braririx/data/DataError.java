/*
 * Pairs an ErrorType with a message string. No method changes either field after construction.
 */
package com.braririx.data;

/**
 * Error reported by the data layer. The message is never null: an error built without one gets
 * an empty message.
 */
public class DataError {

	public enum ErrorType {
		NoNetwork,
		NetworkError,
		ServiceError,
		InvalidSession,
		UnstableConnection
	}

	/**
	 * One shared instance; reusing it works because nothing can alter its fields.
	 */
	public static final DataError NO_NETWORK = new DataError(ErrorType.NoNetwork);

	private ErrorType type;
	private String message;

	public DataError(ErrorType type) {
		this(type, null);
	}

	public DataError(ErrorType type, String message) {
		this.type = type;
		this.message = message != null ? message : "";
	}

	public ErrorType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

}
