/*
 * Opens the details fragment for the listing id in the intent, passing the intent's extras on as
 * the fragment's arguments.
 */
package com.dormefen.android.apps.ui.listings;

import android.os.Bundle;

import com.dormefen.android.apps.ui.BaseDetailsActivity;
import com.dormefen.android.apps.ui.BaseDetailsFragment;
import com.dormefen.android.apps.util.SessionManager;

public class ListingDetailsActivity extends BaseDetailsActivity {
    public static final String EXTRA_ID = BaseDetailsFragment.EXTRA_ID;
    public static final String EXTRA_LISTING_TYPE = ListingDetailsActivity.class.getName() + ".EXTRA_LISTING_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation: on recreation the fragment manager restores the
        // fragment, and the view is not reported to SessionManager again.
        if (hasDetailsId() && savedInstanceState == null) {
            // notify session manager about this action
            SessionManager.viewListing(this, getDetailsId());
            openFragment(ListingDetailsFragment.class, getIntent().getExtras());
        }
    }
}
