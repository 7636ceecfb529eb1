/*
 * Base activity that shows search listings either as a list or as a map inside a ViewSwitcher,
 * with menu items to switch between them. The mode starts as list, is saved by ordinal across
 * recreation, and is restored through toggleMode, which flips the switcher, reports analytics and
 * refreshes the menu. Listings arrive through onListingsChanged. Its first call marks the data
 * ready so the switch items can appear, and each call in list mode shows or hides an empty-results
 * view. Subclasses supply the map fragment, location handling, the refine-search action, the
 * tracked search and optionally a placeholder layout.
 */
package com.dormefen.android.apps.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ViewSwitcher;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.map.LocationAware;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.widget.PlaceholderLayout;
import com.google.android.gms.maps.model.VisibleRegion;

public abstract class ListMapSwitchActivity extends SlidingMenuActivity implements ListingsObserver, LocationAware {

    protected enum Mode {
        LIST_VIEW, MAP_VIEW
    }

    private static final String EXTRA_MODE = ListMapSwitchActivity.class.getName() + ".EXTRA_MODE";

    /**
     * The switcher is flipped on each change away from this value, so it is taken to match the
     * child shown first.
     */
    protected Mode mMode = Mode.LIST_VIEW;
    private ViewSwitcher mSwitcher;
    private PlaceholderLayout mPlaceholderLayout;
    private boolean mIsEmpty = false;
    private boolean mDataReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_map_activity);

        mSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);

        if (savedInstanceState != null) {
            // Restoring list view does nothing because mMode already holds it, while restoring map
            // view flips the switcher once. The placeholder is only inflated on a fresh start, not
            // after a restore.
            final Mode savedMode = Mode.values()[savedInstanceState.getInt(EXTRA_MODE, Mode.LIST_VIEW.ordinal())];
            toggleMode(savedMode);
        } else {
            showPlaceholderView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_map, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Neither item shows until the first listings arrive. After that, only the item for the
        // other mode is visible.
        menu.findItem(R.id.menu_list).setVisible(mDataReady && mMode == Mode.MAP_VIEW);
        menu.findItem(R.id.menu_map).setVisible(mDataReady && mMode == Mode.LIST_VIEW);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_list) {
            toggleMode(Mode.LIST_VIEW);
            return true;
        } else if (item.getItemId() == R.id.menu_map) {
            // When the map cannot be shown nothing changes, and in both cases the item falls
            // through to the superclass handler.
            if (hasMapPrerequisites()) {
                toggleMode(Mode.MAP_VIEW);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_MODE, mMode.ordinal());
    }

    @Override
    public void onListingsChanged(int count, SearchCriteria.ListingType listingType) {
        // Only the first notification invalidates the menu, since only then does mDataReady
        // change.
        if (! mDataReady) {
            mDataReady = true;
            // toggle list/map visibility
            supportInvalidateOptionsMenu();
        }
        // A count of zero marks the results empty. In map mode this is only recorded and applied
        // when list mode is next entered.
        mIsEmpty = count == 0;
        handleListingsChanged();
    }

    @Override
    public void onLocationChanged(VisibleRegion location) {
        // Location updates are dropped while in list mode.
        if (mMode == Mode.MAP_VIEW) {
            notifyLocationChanged(location);
        }
    }

    /**
     * Zero means no placeholder; subclasses return a layout resource to get one.
     */
    protected int getPlaceHolderLayout() {
        return 0;
    }

    protected abstract Fragment getMapFragment();
    protected abstract void notifyLocationChanged(VisibleRegion visibleRegion);
    protected abstract void refineSearch();

    protected abstract Trackable getTrackableSearch();

    private void handleListingsChanged() {
        if (Mode.LIST_VIEW.equals(mMode)) {
            toggleListEmptyView();
        }
    }

    private void showPlaceholderView() {
        int placeholder = getPlaceHolderLayout();
        if (placeholder != 0) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.placeholder_stub);
            viewStub.setLayoutResource(placeholder);

            View inflated = viewStub.inflate();
            if (inflated instanceof PlaceholderLayout) {
                mPlaceholderLayout = (PlaceholderLayout) inflated;
            }
        }
    }

    private void toggleListEmptyView() {
        View emptyView = findViewById(R.id.empty_view);

        // The empty view is inflated from its stub on first use and only toggled by visibility
        // afterwards. The ad view stays hidden while results are empty.
        if (mIsEmpty) {
            // Report the empty result event
            Analytics.Builder.createInstance(getTrackableSearch())
                    .addAnalyticsEvent(getTrackableContext(), Analytics.Event.empty)
                    .send(this);

            findViewById(R.id.adView).setVisibility(View.GONE);

            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                ViewStub viewStub = (ViewStub) findViewById(R.id.empty_view_stub);
                viewStub.setLayoutResource(R.layout.empty_search_results);
                emptyView = viewStub.inflate();
            }

            findViewById(R.id.button_search).setOnClickListener(view -> refineSearch());

            // With a placeholder layout, the placeholder is hidden in favour of the empty view;
            // otherwise the empty view is raised above its siblings.
            if (mPlaceholderLayout == null) {
                emptyView.bringToFront();
            } else {
                mPlaceholderLayout.hide(emptyView);
            }
        } else {
            // make ad view visible again
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            // hide the placeholder
            if (mPlaceholderLayout != null) {
                mPlaceholderLayout.hide(null);
            }
        }
    }

    protected void toggleMode(Mode mode) {
        // Asking for the current mode does nothing, so repeated calls cannot flip the switcher out
        // of step with mMode.
        if (mMode != mode) {
            mMode = mode;
            // Report the view mode change
            Analytics.Builder builder = Analytics.Builder.createInstance(getTrackableSearch());

            switch (mode) {
                case LIST_VIEW:
                    builder.addAnalyticsEvent(getTrackableContext(), Analytics.Event.listview);
                    // Entering list view re-applies the empty-state handling for the latest count,
                    // while entering map view hides the ad.
                    handleListingsChanged();
                    break;
                case MAP_VIEW:
                    builder.addAnalyticsEvent(getTrackableContext(), Analytics.Event.mapview);
                    findViewById(R.id.adView).setVisibility(View.GONE);
                    break;
            }
            builder.send(this);

            // With two modes, each real change alternates the shown child.
            mSwitcher.showNext();
            supportInvalidateOptionsMenu();

            Fragment mapFragment = getMapFragment();
            if (mapFragment != null) {
                // The map fragment's menu items are visible only while the map is the current
                // mode.
                mapFragment.setMenuVisibility(mMode == Mode.MAP_VIEW);
            }
        }
    }
}
