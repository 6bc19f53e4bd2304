/*
 * Stand-in for Firebase Cloud Messaging's instance id, the client of Google's push service, which
 * needs a Firebase project and Google's servers: it gives this device a push token of its own,
 * made once per process, so that the app's setToken calls carry one.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** The device's push token. */
    public synchronized String getToken() {
        // Never null here, whereas Firebase's getToken() returns null until a token is available.
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return token;
    }
}
