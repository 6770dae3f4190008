/** Stand-in for the OneSignal push SDK: init keeps the opened handler; handleNotificationOpened is the push host's part. */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public final class OneSignal {
    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {}

    public static Builder startInit(Context context) { return new Builder(); }

    /** Host side: a notification was opened; hands it to the handler kept by init(), if any. */
    public static void handleNotificationOpened(String message, JSONObject additionalData, boolean isActive) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(message, additionalData, isActive);
        }
    }

    public static final class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler h) { handler = h; return this; }
        public void init() { openedHandler = handler; }
    }
}
