package com.dormefen.android.apps.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class BaseSyncPreferencesUtil {

    private static final String SHARED_PREFERENCES_FILE_NAME = "obrolio.app.preference.sync";

    /**
     * Returns true and stores the current time if the entry for the given keys was never synced
     * or was last synced more than seven days ago.
     */
    @SuppressLint("CommitPrefEdits")
    public static boolean renewLocation(Context context, String referenceKey, String parent) {
        boolean renewed = false;
        String key = StringUtils.join("_", new String[]{referenceKey, parent});
        long lastCheck = getSharedPreferences(context).getLong(key, 0);
        long currentCheck = System.currentTimeMillis();
        // 604,800,000 ms; this fits in an int, so the int multiplication does not overflow.
        long sevenDaysMilis = 7 * 24 * 60 * 60 * 1000;
        // Strictly more than seven days: a check exactly seven days later does not renew.
        if ((lastCheck == 0) || ((currentCheck - lastCheck) > sevenDaysMilis)) {
            // commit writes synchronously, so the new time is stored before true is returned.
            getSharedPreferences(context).edit().putLong(key, currentCheck).commit();
            renewed = true;
        }

        return renewed;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    protected static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
