// Stand-in for Firebase's RemoteMessage (Firebase is not served here): a data message, the kind of
// push message the app handles, which has no notification part.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    public static final class Notification {
        public String getTitle() {
            return null;
        }
    }
}
