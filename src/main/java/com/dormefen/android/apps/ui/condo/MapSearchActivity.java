package com.dormefen.android.apps.ui.condo;

import android.os.Bundle;

import com.dormefen.android.apps.ui.SlidingMenuActivity;

/**
 * Hosts the condo {@link MapSearchFragment}, opened from {@link AutoSuggestActivity} with the
 * chosen item.
 */
public class MapSearchActivity extends SlidingMenuActivity {

    /**
     * The key {@link AutoSuggestActivity} puts the selected item under.
     */
    static final String EXTRA_QUERY_STRING = "QUERY_STRING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the map fragment.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();
            args.putParcelable(MapSearchFragment.EXTRA_AUTO_SUGGEST,
                    getIntent().getParcelableExtra(EXTRA_QUERY_STRING));
            openFragment(MapSearchFragment.class, args);
        }
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return false;
    }
}
