// Stand-in for OneSignal 2.x (a push service): nothing is registered or sent. The handler given to
// init is kept, and notificationOpened hands it an open as a tap on a notification would.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {
    private static NotificationOpenedHandler notificationOpenedHandler;

    public static void init(Context context, String googleProjectNumber, String oneSignalAppId,
                            NotificationOpenedHandler notificationOpenedHandler) {
        OneSignal.notificationOpenedHandler = notificationOpenedHandler;
    }

    public static void enableNotificationsWhenActive(boolean enable) {
    }

    public static void sendTag(String key, String value) {
    }

    /**
     * What a tap on a notification does: the handler given to init, if any, is told.
     */
    public static void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(message, additionalData, isActive);
        }
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }
}
