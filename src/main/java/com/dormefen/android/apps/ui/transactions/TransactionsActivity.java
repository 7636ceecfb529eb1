/*
 * Shows one property's transactions in two fragments, sale and rent, held in a ViewSwitcher and
 * toggled by a CheckableGroup. onCreate requires a property id extra, defaults the group extra to
 * "N", and on first creation adds both fragments tagged with their listing type's name.
 * mListingType tracks the visible side and picks the filter menu's list, floor ranges for sale or
 * bedroom counts for rent, and the chosen option goes to the fragment found by that tag.
 */
package com.dormefen.android.apps.ui.transactions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ViewSwitcher;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.ui.sorting.BedroomFilters;
import com.dormefen.android.apps.ui.sorting.FloorFilters;
import com.dormefen.android.apps.ui.sorting.OptionAdapter;
import com.dormefen.android.apps.ui.sorting.OptionManager;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.widget.CheckableGroup;

public class TransactionsActivity extends SlidingMenuActivity {

    /**
     * Bundle key for mListingType's ordinal, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String LISTING_TYPE = "LISTING_TYPE";
    private static final String TAG = TransactionsActivity.class.getSimpleName();
    public static final String EXTRA_PROPERTY_ID = TransactionsActivity.class.getName() + ".EXTRA_PROPERTY_ID";
    public static final String EXTRA_PROPERTY_GROUP = TransactionsActivity.class.getName() + ".EXTRA_PROPERTY_GROUP";
    private ViewSwitcher mViewSwitcher;

    /**
     * Starts as sale on every new instance and changes only in toggleSaleRent; it must match the
     * child the ViewSwitcher shows, because showNext only alternates between the two.
     */
    SearchCriteria.ListingType mListingType = SearchCriteria.ListingType.sale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_activity);

        // Init
        Intent intent = getIntent();
        String propertyId = intent.getStringExtra(EXTRA_PROPERTY_ID);

        // An empty or missing id finishes the activity, and the else branch keeps views and
        // fragments from being set up in that case.
        if (TextUtils.isEmpty(propertyId)) {
            LogUtils.e(TAG, "no property id is passed along");
            finish();
        } else {
            String propertyGroup = intent.getStringExtra(EXTRA_PROPERTY_GROUP);
            if (TextUtils.isEmpty(propertyGroup)) {
                propertyGroup = "N";
            }

            mViewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);

            CheckableGroup checkableGroup = (CheckableGroup) findViewById(R.id.listingTypeGroup);
            // Any checked id other than buttonSale maps to rent.
            checkableGroup.setOnCheckedChangeListener((group, checkedId) -> {
                toggleSaleRent(checkedId == R.id.buttonSale ? SearchCriteria.ListingType.sale : SearchCriteria.ListingType.rent);
            });

            // Fragments are added only on first creation; after recreation the FragmentManager
            // restores the existing ones with their tags, which the filter callbacks look up.
            if (savedInstanceState == null) {
                // first time: initialize
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.transactions_sale, TransactionsFragment.createInstance(this, SearchCriteria.ListingType.sale, propertyId, propertyGroup), SearchCriteria.ListingType.sale.name())
                        .replace(R.id.transactions_rent, TransactionsFragment.createInstance(this, SearchCriteria.ListingType.rent, propertyId, propertyGroup), SearchCriteria.ListingType.rent.name())
                        .commit();
            } else {
                // check the relative tab
                SearchCriteria.ListingType listingType = SearchCriteria.ListingType.values()[savedInstanceState.getInt(LISTING_TYPE, SearchCriteria.ListingType.sale.ordinal())];
                // values()[ordinal] relies on ListingType's constant order being the same when
                // saved and when read, and falls back to sale's ordinal if the key is missing.
                checkableGroup.check(listingType == SearchCriteria.ListingType.sale ? R.id.buttonSale : R.id.buttonRent);
            }
        }
    }

    /**
     * The guard keeps a repeated check of the same type from flipping the ViewSwitcher out of step
     * with mListingType.
     */
    void toggleSaleRent(SearchCriteria.ListingType listingType) {
        if (mListingType != listingType) {
            mListingType = listingType;
            mViewSwitcher.showNext();
            // re-inflate the options menu
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_filter) {
            if (mListingType == SearchCriteria.ListingType.sale) {
                final ArrayAdapter<OptionManager.OptionItem> adapter = new OptionAdapter(this, new OptionManager(this).getFloorFilters());
                // Passing -1 as the checked item preselects nothing, so each opening of the dialog
                // starts unselected even after an earlier pick.
                Dialog dialog = getAlertDialogBuilder()
                        .setTitle(R.string.filter_title)
                        .setSingleChoiceItems(adapter, -1, (dialog1, which) -> {
                            onFloorFiltersChosen(mListingType, adapter.getItem(which));
                            dialog1.dismiss();
                        })
                        .create();
                dialog.show();

            } else {
                // (true, true) drops ROOM_RENTAL and STUDIO, leaving ANY and 1 to 4+ bedrooms.
                final ArrayAdapter<OptionManager.OptionItem> adapter = new OptionAdapter(this, new OptionManager(this).getBedroomFilters(true, true));
                Dialog dialog = getAlertDialogBuilder()
                        .setTitle(R.string.filter_title)
                        .setCancelable(true)
                        .setSingleChoiceItems(adapter, -1, (dialog2, which) -> {
                            onBedroomFiltersChosen(mListingType, adapter.getItem(which));
                            dialog2.dismiss();
                        })
                        .create();
                dialog.show();

            }

        } else {
            // Other menu items fall through to the base class, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return false;
    }

    void onFloorFiltersChosen(SearchCriteria.ListingType listingType, OptionManager.OptionItem chosenOption) {

        FragmentManager fm = getSupportFragmentManager();
        // The lookup tag is the listing type's name, matching the tag given to each fragment in
        // onCreate; a null result, when no fragment holds that tag, is skipped.
        TransactionsFragment f = (TransactionsFragment) fm.findFragmentByTag(listingType.name());
        if (f != null) {
            // valueOf works because the option tag is the constant's name(); a tag naming no
            // constant would throw IllegalArgumentException.
            f.filterBy(FloorFilters.valueOf(chosenOption.getTag()));
        }

    }

    void onBedroomFiltersChosen(SearchCriteria.ListingType listingType, OptionManager.OptionItem chosenOption) {

        FragmentManager fm = getSupportFragmentManager();
        TransactionsFragment f = (TransactionsFragment) fm.findFragmentByTag(listingType.name());
        if (f != null) {
            // Same name() round trip as for floors, through BedroomFilters.
            f.filterBy(BedroomFilters.valueOf(chosenOption.getTag()));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LISTING_TYPE, mListingType.ordinal());
    }
}
