package com.opentok.android;

/**
 * Stand-in for the OpenTok Android SDK's OpentokError (the SDK is not served by any registry).
 * Written from this project's callers, which read its domain, code and message. Only the errors
 * this stand-in raises are listed.
 */
public class OpentokError {

    public enum Domain {
        PublisherErrorDomain
    }

    public enum ErrorCode {
        SessionDisconnected
    }

    private final Domain errorDomain;
    private final ErrorCode errorCode;
    private final String message;

    OpentokError(Domain errorDomain, ErrorCode errorCode, String message) {
        this.errorDomain = errorDomain;
        this.errorCode = errorCode;
        this.message = message;
    }

    public Domain getErrorDomain() {
        return errorDomain;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
