/*
 * Defaults-only remote config: every getter ignores its key and returns the given default until
 * Gurulytics installs a Firebase-backed subclass.
 */
package com.obrolio.android.analytics;

public class RemoteConfigUtil {

    public RemoteConfigUtil() {
    }

    public String getStringValue(String key, String defaultValue) {
        return defaultValue;
    }

    public long getLongValue(String key, long defaultValue) {
        return defaultValue;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return defaultValue;
    }
}
