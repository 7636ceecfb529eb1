/*
 * Wraps one private SharedPreferences file that stores the last-active check time for PushUtil and
 * two interstitial-ad flags. Getters fall back to 0 or false when a key has never been written.
 * Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.obrolio.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPreferencesUtil {

    private static final String SHARED_PREFERENCES_NAME = "com.obrolio.android.analytics";

    private static final String PREF_LAST_ACTIVE_CHECK = "lastActiveCheck";
    private static final String PREF_INTERSTITIAL_AD_ONBOARDED = "interstitialAdOnboarded";
    private static final String PREF_INTERSTITIAL_AD_LOADED = "interstitialAdLoaded";

    static long getLastActiveCheckDate(Context context) {
        // The 0 default makes needsUpdateLastActiveTime return true on first use.
        return getSharedPreferences(context).getLong(PREF_LAST_ACTIVE_CHECK, 0);
    }

    static void updateLastActiveCheckDate(Context context, long date) {
        getSharedPreferences(context).edit().putLong(PREF_LAST_ACTIVE_CHECK, date).apply();
    }

    static boolean isInterstitialOnboarded(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_INTERSTITIAL_AD_ONBOARDED, false);
    }

    static void setInterstitialOnboarded(Context context) {
        getSharedPreferences(context).edit().putBoolean(PREF_INTERSTITIAL_AD_ONBOARDED, true).apply();
    }

    /**
     * Records whether an interstitial ad is loaded; isInterstitialAdLoaded reads it back with
     * false as the default.
     */
    static void setInterstitialAdLoaded(Context context, boolean isLoaded) {
        getSharedPreferences(context).edit().putBoolean(PREF_INTERSTITIAL_AD_LOADED, isLoaded).apply();
    }

    static boolean isInterstitialAdLoaded(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_INTERSTITIAL_AD_LOADED, false);
    }

    /**
     * Every helper looks up the same private file by name on each call.
     */
    static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
