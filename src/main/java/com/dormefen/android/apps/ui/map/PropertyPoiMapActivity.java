/*
 * Hosts PropertyPoiMapFragment for the property passed in the launching intent. The activity
 * finishes at once if that extra is absent or null. On first creation it passes the property to
 * the fragment as an argument.
 */
package com.dormefen.android.apps.ui.map;

import android.os.Bundle;

import com.dormefen.android.apps.ui.SlidingMenuActivity;

public class PropertyPoiMapActivity extends SlidingMenuActivity {

    public static final String EXTRA_PROPERTY = "com.dormefen.android.apps.extras.EXTRA_PROPERTY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getIntent().hasExtra(EXTRA_PROPERTY)) {
            finish();
            return;
        }

        PropertyPoiMapFragment.PropertyMapInfo property = getIntent().getParcelableExtra(EXTRA_PROPERTY);
        if (property == null) {
            finish();
            return;
        }

        // When recreated from saved state, the existing fragment is restored by the system, so
        // opening a second one is skipped.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putParcelable(PropertyPoiMapFragment.EXTRA_PROPERTY, property);
            openFragment(PropertyPoiMapFragment.class, args);
        }
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return false;
    }
}
