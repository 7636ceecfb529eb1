package com.dormefen.android.apps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's main preferences file, shared by the preference helpers that extend
 * this class. The sync times live in a separate file (BaseSyncPreferencesUtil).
 */
public class BaseSharedPreferencesUtil {

    private static final String SHARED_PREFERENCES_FILE_NAME = "obrolio.app.preference";

    private static final String PREF_IS_LATEST_APP_VERSION = "PREF_IS_LATEST_APP_VERSION";
    private static final String PREF_LAST_APP_VERSION_CHECK_DATE = "PREF_LAST_APP_VERSION_CHECK_DATE";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * Null for a key never stored.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }

    /**
     * Removes every value of the main preferences file; the sync file is left alone.
     */
    public static void clear(Context context) {
        getEditor(context).clear().commit();
    }

    /**
     * True until a version check has stored otherwise.
     */
    public static boolean getIsLatestAppVersion(Context context) {
        return getBoolean(context, PREF_IS_LATEST_APP_VERSION, true);
    }

    public static void setIsLatestAppVersion(Context context, boolean isLatest) {
        setBoolean(context, PREF_IS_LATEST_APP_VERSION, isLatest);
    }

    /**
     * Stores the current time as the date of the last app version check.
     */
    public static void updateLastAppVersionCheckDate(Context context) {
        setLong(context, PREF_LAST_APP_VERSION_CHECK_DATE, System.currentTimeMillis());
    }

    /**
     * Milliseconds since the epoch, 0 when no check has been made.
     */
    public static long getLastAppVersionCheckDate(Context context) {
        return getLong(context, PREF_LAST_APP_VERSION_CHECK_DATE, 0);
    }
}
