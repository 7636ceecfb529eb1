/*
 * Lists new projects, with a map view through ListMapSwitchActivity, and keeps one ProjectCriteria
 * that it hands to the list fragment and the map fragment. On first creation the criteria are
 * built from an optional developer-code extra. The filter options come from a count request that
 * runs once and are kept across recreation. The filter menu opens ProjectFilterActivity with the
 * options and criteria. Criteria returned from it replace the field and are pushed to the list
 * fragment, and to the map fragment if one exists. An AdDelegate is driven through onCreate,
 * onResume, onPause and onDestroy.
 */
package com.dormefen.android.apps.ui.newprojects;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.NewProjectsCountRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.IDeveloperProjectFilter;
import com.dormefen.android.apps.models.NewProject;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.ListMapSwitchActivity;
import com.dormefen.android.apps.ui.map.BaseMapFragment;
import com.dormefen.android.apps.ui.overseas.BaseDeveloperProjectListActivity;
import com.dormefen.android.apps.ui.overseas.ProjectFilterActivity;
import com.dormefen.android.apps.util.AppUtils;
import com.google.android.gms.maps.model.VisibleRegion;
import com.obrolio.android.analytics.AdDelegate;

import java.util.ArrayList;
import java.util.Arrays;

public class NewProjectsListActivity extends ListMapSwitchActivity implements Response.ErrorListener {

    private static final int REQUEST_FILTER = 0;

    private static final String STATE_PROJECT_CRITERIA = "state:projectCriteria";

    /**
     * When a non-empty developer code arrives through this extra, the list is limited to that
     * developer and the filter menu is hidden.
     */
    public static final String EXTRAS_FILTER_ADVERTISER_CODE = NewProject.class.getName() + ".EXTRAS_FILTER_ADVERTISER_CODE";

    private static final String STATE_FILTER_OPTION = NewProjectsListActivity.class.getName() + ".STATE_FILTER_OPTION";

    private AdDelegate mAdDelegate;

    /**
     * Null until the count request finishes and empty if it fails; showFilterOptions only opens
     * the filter screen when this list is non-empty.
     */
    protected ArrayList<IDeveloperProjectFilter> mFilterOptions;
    NewProjectsListFragment mListFragment;

    private ProjectCriteria mProjectCriteria;
    private SimpleTrackable mTrackableSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdDelegate = new AdDelegate(this, (ViewGroup) findViewById(R.id.adView), R.string.admob_id_newlaunch);
        mAdDelegate.loadAd();

        if (savedInstanceState == null) {
            final String developerCode = getIntent().getStringExtra(EXTRAS_FILTER_ADVERTISER_CODE);
            mProjectCriteria = new ProjectCriteria(this);
            // The code is null when the extra is absent, and the criteria then carry no developer.
            mProjectCriteria.setDeveloperCode(developerCode);

            Bundle args = new Bundle();
            args.putParcelable(NewProjectsListFragment.EXTRA_CRITERIA, mProjectCriteria);

            mListFragment = openFragment(R.id.list_container, NewProjectsListFragment.class, args);

        } else {
            mFilterOptions = savedInstanceState.getParcelableArrayList(STATE_FILTER_OPTION);
            mProjectCriteria = savedInstanceState.getParcelable(STATE_PROJECT_CRITERIA);

            // On restore the framework has already recreated the list fragment, so it is looked up
            // rather than opened again.
            mListFragment = findFragment(NewProjectsListFragment.class);
        }

        // Covers both a first launch and a restore where the options were never saved because the
        // request had not finished.
        if (mFilterOptions == null) {
            // On error the list becomes empty, so filtering stays unavailable in this instance and
            // the request is not retried.
            addNewRequest(new NewProjectsCountRequest(getContextWrapper(),
                response -> mFilterOptions = new ArrayList<>(Arrays.asList(response)),
                error -> mFilterOptions = new ArrayList<>()).create());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled filter, goes to the superclass.
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
            ProjectCriteria updatedCriteria = data.getParcelableExtra(ProjectFilterActivity.EXTRA_CRITERIA);
            // A result without criteria leaves the current criteria and both fragments unchanged.
            if (updatedCriteria != null) {
                mProjectCriteria = updatedCriteria;
                mListFragment.onCriteriaChanged(mProjectCriteria);
                // findFragment is used here because getMapFragment would create the map fragment
                // when it does not exist.
                if (findFragment(NewProjectsMapFragment.class) != null) {
                    getMapFragment().onCriteriaChanged(mProjectCriteria);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdDelegate.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any non-empty developer code hides the filter item, and a null or empty code shows it.
        menu.findItem(R.id.menu_filter).setVisible(TextUtils.isEmpty(mProjectCriteria.getDeveloperCode()));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.menu_filter) {
            showFilterOptions();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdDelegate.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Options are saved only once they are known, so a restored instance whose request had not
        // finished sends it again.
        if (mFilterOptions != null) {
            outState.putParcelableArrayList(STATE_FILTER_OPTION, new ArrayList<>(mFilterOptions));
        }
        outState.putParcelable(STATE_PROJECT_CRITERIA, mProjectCriteria);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdDelegate.onDestroy();
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        Bundle bundle = getIntent().getExtras();
        // The indicator is disabled only when the stacked-item extra is present and true, and it
        // stays enabled when there are no extras or the flag is false.
        return bundle == null || !(bundle.containsKey(BaseDeveloperProjectListActivity.EXTRAS_IS_STACKED_ITEM) &&
            bundle.getBoolean(BaseDeveloperProjectListActivity.EXTRAS_IS_STACKED_ITEM));
    }

    @Override
    protected Trackable getTrackableSearch() {
        // Created once, and the same instance is returned on every later call.
        if (mTrackableSearch == null) {
            mTrackableSearch = new SimpleTrackable() {
                @Override
                public Trackable.ObjectType getTrackedObjectType() {
                    return Trackable.ObjectType.projectsearch;
                }
            };
        }

        return mTrackableSearch;
    }

    @Override
    protected NewProjectsMapFragment getMapFragment() {
        NewProjectsMapFragment mapFragment = findFragment(NewProjectsMapFragment.class);
        // When no map fragment exists, one is created with its menu initially hidden and the
        // current criteria.
        if (mapFragment == null) {
            Bundle args = new Bundle();
            args.putBoolean(BaseMapFragment.EXTRA_INITIAL_MENU_VISIBILITY, false);
            args.putParcelable(NewProjectsMapFragment.EXTRA_CRITERIA, mProjectCriteria);
            mapFragment = openFragment(R.id.map_container, NewProjectsMapFragment.class, args);
        }

        return mapFragment;
    }

    @Override
    protected void refineSearch() {
        showFilterOptions();
    }

    @Override
    protected void notifyLocationChanged(VisibleRegion visibleRegion) {
        mListFragment.onLocationChanged(visibleRegion);
    }

    @Override
    public void onErrorResponse(Throwable error) {
        // The retry action refreshes the list fragment.
        AppUtils.showSnackbar(findViewById(android.R.id.content), R.string.ANDROID_ERROR_PLS_TRY_AGAIN, R.string.photo_retry, view -> mListFragment.refresh());
    }

    private void showFilterOptions() {
        // Does nothing until the filter options have loaded and contain at least one entry.
        if (mFilterOptions != null && !mFilterOptions.isEmpty()) {
            startActivityForResult(new Intent(this, ProjectFilterActivity.class)
                            .putParcelableArrayListExtra(ProjectFilterActivity.EXTRA_FILTER_OPTIONS, mFilterOptions)
                            .putExtra(ProjectFilterActivity.EXTRA_CRITERIA, mProjectCriteria),
                    REQUEST_FILTER);
        }
    }

}
