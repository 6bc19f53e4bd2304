/*
 * Stand-in for Firebase Cloud Messaging, Google's push service, which needs a Firebase project
 * and Google's servers: it keeps the topics this device is subscribed to, which the push service
 * would send the topic's messages for.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        // Any name is kept, whereas Firebase rejects names outside its allowed pattern and returns
        // a Task.
        topics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }
}
