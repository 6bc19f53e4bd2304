package com.opentok.android;

import java.util.Date;

/**
 * Stand-in for the OpenTok Android SDK's Connection (the SDK is not served by any registry).
 * Written from this project's callers: one client's link to a session, known by its id and
 * carrying the connection data its token was made with.
 */
public class Connection {

    private final String connectionId;
    private final String data;
    private final Date creationTime;

    Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
        // Set when this object is built, not at the server's connection time.
        this.creationTime = new Date();
    }

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * The connection_data of the token the client connected with.
     */
    public String getData() {
        return data;
    }

    public Date getCreationTime() {
        return creationTime;
    }
}
