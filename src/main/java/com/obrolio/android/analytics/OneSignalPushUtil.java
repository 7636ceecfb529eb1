/*
 * Push utility that mirrors user and device state into OneSignal tags. init registers with
 * OneSignal, enables notifications while the app is active, and tags the Gurulytics device id and
 * the device type. Gurulytics then calls it to send the last-active time at most once a day, the
 * user id, email and logged-in flag, and the locale. Opened notifications are passed to
 * PushUtil.handlePush.
 */
package com.obrolio.android.analytics;

import android.content.Context;

import com.onesignal.OneSignal;

import java.util.Date;

import org.json.JSONObject;

class OneSignalPushUtil extends PushUtil {

    private static final String DEVICE_TYPE_ANDROID = "android";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String LOGGED_IN_TRUE = "1";
    private static final String LOGGED_IN_FALSE = "0";

    private final String googleProjectNumber;
    private final String oneSignalAppId;

    public OneSignalPushUtil(String gcmSenderId, String oneSignalAppId) {
        this.googleProjectNumber = gcmSenderId;
        this.oneSignalAppId = oneSignalAppId;
    }

    @Override
    public void init(Context context) {
        // The handler keeps the application context, so it can start activities after the calling
        // screen is gone.
        OneSignal.init(context, googleProjectNumber, oneSignalAppId, new NotificationOpenedHandler(context));
        OneSignal.enableNotificationsWhenActive(true);
        // Reads the id from the Gurulytics singleton, which must already have generated it;
        // Impl.init does that before calling initPushUtil.
        sendTag(KEY_DEVICES_ID, Gurulytics.getInstance(context).getDeviceUid());
        sendTag(KEY_DEVICE_TYPE, DEVICE_TYPE_ANDROID);
    }

    @Override
    public void sendLastActiveTime(Context context) {
        if (needsUpdateLastActiveTime(context)) {
            // Sent as Date.toString text in the device's time zone. needsUpdateLastActiveTime has
            // already recorded this moment, so calls in the next 24 hours skip it.
            sendTag(KEY_LAST_ACTIVE, String.valueOf(new Date(System.currentTimeMillis())));
        }
    }

    @Override
    public void sendUserIdentifier(int userId, String email) {
        sendTag(KEY_USER_ID, String.valueOf(userId));
        sendTag(KEY_USER_EMAIL, email);
        sendTag(LOGGED_IN_CHANNEL, LOGGED_IN_TRUE);
    }

    @Override
    public void removeUserIdentifier() {
        // Logging out sends null for the user tags and sets LoggedIn to 0.
        sendTag(KEY_USER_ID, null);
        sendTag(KEY_USER_EMAIL, null);
        sendTag(LOGGED_IN_CHANNEL, LOGGED_IN_FALSE);
    }

    @Override
    public void updateLanguage(String languageCode) {
        sendTag(KEY_USER_LOCALE, languageCode);
    }

    private void sendTag(String tagKey, String tagValue) {
        OneSignal.sendTag(tagKey, tagValue);
    }

    private static class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        private final Context mContext;

        public NotificationOpenedHandler(Context context) {
            mContext = context.getApplicationContext();
        }

        // This fires when a notification is opened by tapping on it.
        @Override
        public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
            handlePush(mContext, additionalData);
        }
    }
}
