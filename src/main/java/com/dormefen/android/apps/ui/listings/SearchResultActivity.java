/*
 * Shows the results for a SearchCriteria taken from the launching intent, in a list fragment and a
 * map fragment that is created on first use, along with an ad banner. Labels for the criteria are
 * fetched by a FetchLabelTask when the activity is created and again whenever reference data
 * changes. Each fetch result comes back as a local broadcast that replaces mSearchCriteria and
 * resets the app bar title. Map viewport changes can rewrite the criteria's geo range and tell the
 * list fragment to reload. Without criteria in the intent the activity finishes at once.
 */
package com.dormefen.android.apps.ui.listings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.ListMapSwitchActivity;
import com.dormefen.android.apps.ui.map.BaseMapFragment;
import com.dormefen.android.apps.ui.map.SearchResultMapFragment;
import com.dormefen.android.apps.ui.search.CommercialSearchActivity;
import com.dormefen.android.apps.ui.search.PropertySearchActivity;
import com.dormefen.android.apps.ui.search.SearchCriteriaProvider;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.sqlite.BaseContract;
import com.google.android.gms.maps.model.VisibleRegion;
import com.obrolio.android.analytics.AdDelegate;

public class SearchResultActivity extends ListMapSwitchActivity
        implements Response.ErrorListener, SearchCriteriaProvider {
    /**
     * Set true in onPostCreate and onResume and false in onPause; an ad response that arrives
     * while it is false is dropped, not kept for later.
     */
    boolean mIsResumed;

    private AdDelegate mAdDelegate;

    protected SearchResultListFragment mListFragment;

    protected SearchCriteria mSearchCriteria;

    public static final String EXTRA_SEARCH_CRITERIA = "searchCriteria";

    @Deprecated
    public static final String EXTRA_IS_FROM_NORMAL_SEARCH = "isComingFromSearch";

    public static final String EXTRA_IS_FROM_SAVED_SEARCH = "savedsearch";

    /**
     * Reports the search object type to analytics through getTrackableSearch.
     */
    private final SimpleTrackable mTrackableSearch = new SimpleTrackable() {
        @Override
        public Trackable.ObjectType getTrackedObjectType() {
            return Trackable.ObjectType.search;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any FetchLabelTask starts, so the receiver is already in place when a
        // label result is broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter(SearchCriteria.FetchLabelTask.ACTION_LABEL_FETCHED));
        mAdDelegate = new AdDelegate(this, (ViewGroup) findViewById(R.id.adView), R.string.admob_id_searchresult);
        // Null when the intent carries no criteria; that case takes the finish() branch below.
        mSearchCriteria = getIntent().getParcelableExtra(EXTRA_SEARCH_CRITERIA);

        if (mSearchCriteria != null) {
            new SearchCriteria.FetchLabelTask(this).execute(mSearchCriteria);
            getContentResolver().registerContentObserver(BaseContract.ReferenceData.CONTENT_URI, true,
                    mReferenceDataObserver);
            // After recreation the fragment manager has already restored the list fragment, so it
            // is looked up instead of being added a second time.
            if (savedInstanceState == null) {
                // add list fragment ('normal' onCreate)
                Bundle args = new Bundle();
                args.putInt(SearchResultListFragment.EXTRA_HEADER_RESOURCE, R.layout.list_header);
                mListFragment = openFragment(R.id.list_container, SearchResultListFragment.class, args);
            } else {
                mListFragment = findFragment(SearchResultListFragment.class);
            }
            // request ad parameters and load the ad once the activity is resumed
            addNewRequest(
                    ListingSearchRequest.createDfpRequest(getContextWrapper(), getSearchCriteria(null), (resp) -> {
                        if (mIsResumed) {
                            loadAd((Bundle) resp);
                        }
                    })
                    );
        } else {
            // can't show search result without criteria
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Setting the flag here, one step before onResume, means an ad response handled between
        // the two steps is still loaded.
        mIsResumed = true;
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        mAdDelegate.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass and ad pause, so a callback that runs after this point
        // does not load an ad.
        mIsResumed = false;
        super.onPause();
        mAdDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration made in onCreate.
        getContentResolver().unregisterContentObserver(mReferenceDataObserver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mAdDelegate.onDestroy();
    }

    protected void loadAd(Bundle resp) {
        mAdDelegate.loadAd(resp);
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    protected Trackable getTrackableSearch() {
        return mTrackableSearch;
    }

    @Override
    protected Fragment getMapFragment() {
        // Reuses a map fragment that already exists; a new one is added only on first use, with
        // its menu hidden at first.
        SearchResultMapFragment map = findFragment(SearchResultMapFragment.class);
        if (map == null) {
            // add search result map
            Bundle mapArgs = new Bundle();
            mapArgs.putBoolean(BaseMapFragment.EXTRA_INITIAL_MENU_VISIBILITY, false);
            map = openFragment(R.id.map_container, SearchResultMapFragment.class, mapArgs);
        }
        return map;
    }

    @Override
    protected void refineSearch() {
        // Launch PropertySearchActivity or CommercialSearchActivity depending on the market
        Intent refineSearchIntent;
        // The match ignores case, and a null market makes equalsIgnoreCase return false, so that
        // case opens PropertySearchActivity.
        if ("commercial".equalsIgnoreCase(mSearchCriteria.getMarket())) {
            refineSearchIntent = new Intent(this, CommercialSearchActivity.class);
        } else {
            refineSearchIntent = new Intent(this, PropertySearchActivity.class);
        }
        refineSearchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // help to reuse existing
        startActivity(refineSearchIntent);
        // Closes the results screen so the refine screen takes its place rather than sitting on
        // top of it.
        finish();
    }

    @Override
    public SearchCriteria getSearchCriteria(String fragmentTag) {
        return mSearchCriteria;
    }

    @Override
    protected void notifyLocationChanged(VisibleRegion visibleRegion) {
        if (visibleRegion != null) {
            // prevent NPE when the search criteria is missing
            if (mSearchCriteria != null) {
                // Example: criteria that already have a range and are not bound to a location keep
                // that range on the first viewport change, which only sets mMapInitiated; the
                // second change takes the else branch, replaces the range with the visible bounds
                // and reloads the list. Criteria without a range are replaced on the very first
                // change, and criteria bound to a location are never replaced.
                if (mSearchCriteria.hasGeoSearchRange() && !mMapInitiated) {
                    mMapInitiated = true;
                } else if (!mSearchCriteria.isBoundToLocation()) {
                    mMapInitiated = true;
                    mSearchCriteria.setGeoSearchRange(visibleRegion.latLngBounds);
                    mListFragment.onSearchCriteriaChange();
                }
            }
        }
    }

    // skip the first location change when the criteria already has a geo range
    private boolean mMapInitiated;

    @Override
    public void onErrorResponse(Throwable error) {
        // The retry action asks the list fragment to refresh with the current criteria.
        AppUtils.showSnackbar(findViewById(android.R.id.content), R.string.ANDROID_ERROR_PLS_TRY_AGAIN, R.string.photo_retry,
                (v) -> mListFragment.refresh());
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the whole criteria object with the labelled copy from the task, so later
            // getSearchCriteria calls return that new instance.
            mSearchCriteria = intent.getParcelableExtra(
                    SearchCriteria.FetchLabelTask.EXTRA_SEARCH_CRITERIA);
            setTitle();
        }
    };

    // refetch labels when reference data changes
    private final ContentObserver mReferenceDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Labels the current criteria again; the result comes back through mReceiver, which
            // updates the title.
            new SearchCriteria.FetchLabelTask(SearchResultActivity.this).execute(mSearchCriteria);
        }
    };

    void setTitle() {
        // Title and subtitle come from the labels on the criteria, so this runs after each label
        // fetch completes.
        setTitle(mSearchCriteria.getTitle(this)); // app bar title
        getSupportActionBar().setSubtitle(mSearchCriteria.getLocationLabel()); // app bar subtitle
    }

    @Override
    protected int getPlaceHolderLayout() {
        return R.layout.search_result_placeholder;
    }

}
