/*
 * Hosts the dashboard screen in its own layout, reports that layout through hasCustomLayout, and
 * exposes content_frame as the container for fragments. DashboardFragment is opened there only
 * when there is no saved state.
 */
package com.dormefen.android.apps.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;

public abstract class BaseDashboardActivity extends SlidingMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_dashboard_activity);

        if (savedInstanceState == null) {
            // show the DashboardFragment on first creation
            openFragment(DashboardFragment.class);
        }
    }

    @Override
    protected boolean hasCustomLayout() {
        return true;
    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(R.id.content_frame);
    }
}
