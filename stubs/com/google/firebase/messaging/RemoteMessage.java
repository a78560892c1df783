// Stand-in for RemoteMessage of Firebase Cloud Messaging (firebase-messaging), written for this app's
// calls: a data message; it carries no sender and no notification payload.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        private Notification() {
        }

        public String getBody() {
            return null;
        }
    }
}
