// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: a push message's sender
// and data payload; a test or run builds one and hands it to the messaging service.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this(null, data);
    }

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    public String getFrom() {
        return from;
    }

    /** The data payload, never null. */
    public Map<String, String> getData() {
        return data;
    }

    /** Messages here carry no notification payload, so this is always null. */
    public Notification getNotification() {
        return null;
    }

    public static final class Notification {
        private Notification() {
        }
    }
}
