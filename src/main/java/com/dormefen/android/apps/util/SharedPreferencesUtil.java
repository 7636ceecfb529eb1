/*
 * Reads and writes two boolean app-state flags, and parses a stored configuration string as JSON,
 * through the shared preferences that the base class supplies. The setters use apply, so later
 * reads in the process see the new value at once while the disk write happens in the background.
 */
package com.dormefen.android.apps.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtil extends BaseSharedPreferencesUtil {
    private static final String PREF_IS_REFERNCE_DB_DATA_LOADED = "PREF_IS_REFERNCE_DB_DATA_LOADED";
    private static final String PREF_INITIAL_LAUNCH = "app.initial.launch";

    public static boolean isRefDataLoadedIntoContentProvider(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_IS_REFERNCE_DB_DATA_LOADED, false);
    }

    public static void setRefDataLoadedIntoContentProvider(Context context, boolean isLoaded) {
        getSharedPreferences(context).edit().putBoolean(PREF_IS_REFERNCE_DB_DATA_LOADED, isLoaded).apply();
    }

    public static boolean isReloadRefDataNeeded(Context context) {
        // Defaults to true, so a reload is reported as needed until setReloadRefDataNeeded stores
        // false.
        return getSharedPreferences(context).getBoolean(PREF_INITIAL_LAUNCH, true);
    }

    public static void setReloadRefDataNeeded(Context context, boolean isReloadNeeded) {
        getSharedPreferences(context).edit().putBoolean(PREF_INITIAL_LAUNCH, isReloadNeeded).apply();
    }

    public static JSONObject getConfiguration(Context context, String configurationKey) throws JSONException {
        // An empty value, such as the "" default, makes the JSONObject constructor throw
        // JSONException.
        String configurationValue = getString(context, configurationKey, "");
        return new JSONObject(configurationValue);
    }
}
