/*
 * Hosts the search result list for the criteria carried in the intent, and finishes at once if the
 * criteria or their property id are missing. The criteria reach the fragment through
 * getSearchCriteria. onListingsChanged sets the title to the number of listings found. An error
 * response shows a snackbar whose retry action refreshes the list fragment.
 */
package com.dormefen.android.apps.ui.listings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.ListingsObserver;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.ui.search.SearchCriteriaProvider;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.MathUtils;

public class PropertySearchResultActivity extends SlidingMenuActivity implements Response.ErrorListener,
        ListingsObserver, SearchCriteriaProvider {
    public static final String EXTRA_SEARCH_CRITERIA = "com.dormefen.android.apps.ui.listings.EXTRA_SEARCH_CRITERIA";
    private static final String TAG = PropertySearchResultActivity.class.getSimpleName();

    protected SearchCriteria mSearchCriteria;
    protected SearchResultListFragment mListingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchCriteria = getIntent().getParcelableExtra(EXTRA_SEARCH_CRITERIA);
        if (mSearchCriteria == null) {
            LogUtils.e(TAG, "search criteria extra is missing in intent");
            finish();
        } else if (TextUtils.isEmpty(mSearchCriteria.getPropertyId())) {
            LogUtils.e(TAG, "property id is not specified");
            finish();
        } else {
            // A new fragment is opened only on first creation; on recreation the one the fragment
            // manager restored is looked up, so no duplicate is added.
            if (savedInstanceState == null) {
                // create search result list fragment
                mListingsFragment = openFragment(SearchResultListFragment.class);
            } else {
                // find search result list fragment
                mListingsFragment = findFragment(SearchResultListFragment.class);
            }
        }
    }

    @Override
    public SearchCriteria getSearchCriteria(String from) {
        return mSearchCriteria;
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        // The sliding menu's drawer indicator is turned off on this screen.
        return false;
    }

    @Override
    public void onListingsChanged(int totalNumberFound, SearchCriteria.ListingType listingType) {
        // The count chooses the plural form, and its value is formatted by MathUtils.formatValue
        // to fill the text. Integer.parseInt(String.valueOf(n)) gives back the same int, for
        // example 12 becomes "12" and then 12 again.
        String numOfListings = getResources().getQuantityString(R.plurals.ANDROID_NUMBER_OF_LISTINGS,
                totalNumberFound,
                MathUtils.formatValue(Integer.parseInt(String.valueOf(totalNumberFound)), true));
        setTitle(numOfListings);
    }

    @Override
    public void onErrorResponse(Throwable error) {
        // show error snackbar with retry action
        AppUtils.showSnackbar(findViewById(android.R.id.content), R.string.ANDROID_ERROR_PLS_TRY_AGAIN,
                R.string.photo_retry, (View v) -> mListingsFragment.refresh());
    }

}
