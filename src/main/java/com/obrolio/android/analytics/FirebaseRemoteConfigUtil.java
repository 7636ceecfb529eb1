/*
 * Reads remote config values from Firebase, treating only values whose source is the fetched
 * remote config as real. Any other source gives the caller's default. The constructor starts an
 * asynchronous fetch and activates the result when it completes, so reads return defaults until
 * then. Every remote value that is read is also recorded as an analytics user property under the
 * same key.
 */
package com.obrolio.android.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public class FirebaseRemoteConfigUtil extends RemoteConfigUtil {
    private final FirebaseAnalytics analytics;

    public FirebaseRemoteConfigUtil(Context context) {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(configSettings);
        // Activation runs when the fetch completes, without checking whether it succeeded.
        remoteConfig.fetch()
                .addOnCompleteListener((task) -> remoteConfig.activateFetched());

        analytics = FirebaseAnalytics.getInstance(context);
    }

    private FirebaseRemoteConfigValue getValue(String key) {
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
        // Default or static values become null so the typed getters return the caller's default.
        // The user property is written again on each remote read.
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            analytics.setUserProperty(key, value.asString());
        } else {
            value = null;
        }
        return value;
    }

    @Override
    public String getStringValue(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = getValue(key);
        return value != null ? value.asString() : defaultValue;
    }

    @Override
    public long getLongValue(String key, long defaultValue) {
        FirebaseRemoteConfigValue value = getValue(key);
        return value != null ? value.asLong() : defaultValue;
    }

    @Override
    public boolean getBooleanValue(String key, boolean defaultValue) {
        FirebaseRemoteConfigValue value = getValue(key);
        return value != null ? value.asBoolean() : defaultValue;
    }
}
