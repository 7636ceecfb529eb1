/*
 * Stores per-section onboarding flags through the base class's boolean helpers. When the
 * onboarding boolean resource is off, isOnboarded reports every section as onboarded without
 * reading the stored flag.
 */
package com.dormefen.android.apps.util;

import android.content.Context;

import com.eldelor.android.R;

public class OnboardingPreferencesUtil extends BaseSharedPreferencesUtil {

    public static final String SECTION_SIDE_MENU = "ONBOARDING_SECTION_SIDE_MENU";

    public static boolean isOnboarded(Context context, String section, boolean defaultValue) {
        if (!context.getResources().getBoolean(R.bool.onboarding)) {
            // do not show onboarding if onboarding is not enabled
            return true;
        }
        return getBoolean(context, section, defaultValue);
    }

    public static void setOnboarded(Context context, String section) {
        setBoolean(context, section, true);
    }
}
