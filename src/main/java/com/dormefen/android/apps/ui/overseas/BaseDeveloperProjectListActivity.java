/*
 * Base for developer-project list screens that turns the drawer indicator off when the launching
 * intent flags the screen as stacked.
 */
package com.dormefen.android.apps.ui.overseas;

import android.os.Bundle;

import com.dormefen.android.apps.ui.SlidingMenuActivity;

public abstract class BaseDeveloperProjectListActivity extends SlidingMenuActivity {
    public static String EXTRAS_IS_STACKED_ITEM = "com.dormefen.android.apps.ui.overseas.EXTRAS_IS_STACKED_ITEM";

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        Bundle extras = getIntent().getExtras();
        // Only an explicit true flag disables the indicator; missing extras or a missing key keep
        // it on.
        return extras == null || !extras.containsKey(EXTRAS_IS_STACKED_ITEM) || !extras.getBoolean(EXTRAS_IS_STACKED_ITEM);
    }
}
