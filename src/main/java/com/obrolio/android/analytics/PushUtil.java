/*
 * Base push utility whose hooks do nothing; a provider subclass overrides them. Its static helpers
 * throttle the last-active report through SharedPreferencesUtil and turn an opened push into an
 * Activity launch.
 */
package com.obrolio.android.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

class PushUtil {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long LAST_ACTIVE_UPDATE_DURATION = 24 * 60 * 60 * 1000; // 1 day

    static final String LOGGED_IN_CHANNEL = "LoggedIn";

    static final String KEY_USER_LOCALE = "userLocale";

    static final String KEY_DEVICES_ID = "deviceId";
    static final String KEY_LAST_ACTIVE = "lastActiveTime";
    static final String KEY_USER_ID = "userId";
    static final String KEY_USER_EMAIL = "userEmail";

    private static final String LINK_KEY = "link";

    public void init(Context context) {
    }

    public void sendLastActiveTime(Context context) {
    }

    public void sendUserIdentifier(int userId, String userEmail) {
    }

    public void removeUserIdentifier() {
    }

    public void updateLanguage(String languageCode) {
    }

    public void trackPushOpen(Intent intent) {
    }

    /**
     * Checks and records in one step: returning true stores the current time. If the last check
     * was at T, a call at T+23h returns false and stores nothing, while a call at T+25h returns
     * true and stores T+25h. With nothing stored, the default 0 makes the first call return true.
     */
    static boolean needsUpdateLastActiveTime(Context context) {
        long currentTime = System.currentTimeMillis();
        boolean needsUpdate = true;
        if ((System.currentTimeMillis() - SharedPreferencesUtil.getLastActiveCheckDate(context)) < LAST_ACTIVE_UPDATE_DURATION) {
            needsUpdate = false;
        } else {
            SharedPreferencesUtil.updateLastActiveCheckDate(context, currentTime);
        }
        return needsUpdate;
    }

    /**
     * Decide which Activity {@link com.obrolio.android.analytics.Gurulytics} should
     * start based on push message content. A <code>link</code> can be
     * specified in the push content and if we know how to handle it we do.
     *
     * @param context the context
     * @param payload JSONObject containing the push payload
     */
    static void handlePush(Context context, JSONObject payload) {
        // The app's own launcher Activity is the fallback target.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String link = null;
        if (payload != null) {
            // The null fallback makes a missing link key produce null rather than text.
            link = payload.optString(LINK_KEY, null);
        }
        if (link != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // The link is used only if some Activity can open it; otherwise the launch intent
            // stays.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                launchIntent = intent;
            }
        }
        // NEW_TASK is needed because the context here is not an Activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}
