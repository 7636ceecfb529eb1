/*
 * Hosts AgentListFragment for one agents URL and finishes at once when the intent carries no URL.
 * The extra keys are prefixed with the class name, and the drawer indicator is always off.
 */
package com.dormefen.android.apps.ui.agents;

import android.os.Bundle;
import android.text.TextUtils;

import com.dormefen.android.apps.ui.SlidingMenuActivity;

/**
 * Activity that displays a list of agents loaded from a specified URL.
 */
public class AgentListActivity extends SlidingMenuActivity {

    public static final String EXTRA_URL = AgentListActivity.class.getName() + ".EXTRA_URL";
    public static final String EXTRA_QUERY = AgentListActivity.class.getName() + ".EXTRA_QUERY";
    public static final String EXTRA_CATEGORY = AgentListActivity.class.getName() + ".EXTRA_CATEGORY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty or missing URL leaves nothing to load, so the activity finishes instead of
        // opening a fragment.
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_URL))) {
            finish();
        } else {
            // A recreated activity keeps its restored fragment rather than adding a second one.
            if (savedInstanceState == null) {
                openFragment(AgentListFragment.class, getIntent().getExtras());
            }
        }
    }

    @Override protected boolean isDrawerIndicatorEnabled() {
        return false;
    }
}
