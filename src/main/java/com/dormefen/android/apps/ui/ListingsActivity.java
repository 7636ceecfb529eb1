/*
 * Shows search results in two swipeable tabs: sale at position 0 and rent at position 1, each
 * backed by a search-result list fragment. The activity serves each tab's criteria through
 * getSearchCriteria, keyed by the listing-type name that each fragment receives as its external
 * tag. The static factories pack a title, both criteria and the starting tab into the intent, and
 * onCreate closes the screen if either criteria is missing. The filter menu opens a bedroom-range
 * dialog; the chosen range edits the active tab's criteria and tells that tab's fragment to
 * reload. Criteria are saved across recreation, and network errors appear as a single snackbar
 * with a retry action.
 */
package com.dormefen.android.apps.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.listings.SearchResultListFragment;
import com.dormefen.android.apps.ui.search.PGConfigSearchFilter;
import com.dormefen.android.apps.ui.search.SearchCriteriaProvider;
import com.dormefen.android.apps.ui.sorting.BedroomFilters;
import com.dormefen.android.apps.ui.sorting.OptionAdapter;
import com.dormefen.android.apps.ui.sorting.OptionManager;
import com.dormefen.android.apps.util.AppUtils;

public class ListingsActivity extends ViewPagerSlidingMenuActivity implements Response.ErrorListener, SearchCriteriaProvider {

    /**
     * Extra keys are prefixed with the class name so they cannot clash with other extras in the
     * same intent.
     */
    public static final String EXTRA_TITLE = ListingsActivity.class.getName() + ".EXTRA_TITLE";
    public static final String EXTRA_DEFAULT_FOR_RENT = ListingsActivity.class.getName() + ".EXTRA_DEFAULT_FOR_RENT";
    public static final String EXTRA_SALE_CRITERIA = ListingsActivity.class.getName() + ".EXTRA_SALE_CRITERIA";
    public static final String EXTRA_RENT_CRITERIA = ListingsActivity.class.getName() + ".EXTRA_RENT_CRITERIA";
    private static final String STATE_SALE_SEARCH_CRITERIA = ListingsActivity.class.getName() + ".STATE_SALE_SEARCH_CRITERIA";
    private static final String STATE_RENT_SEARCH_CRITERIA = ListingsActivity.class.getName() + ".STATE_RENT_SEARCH_CRITERIA";
    /**
     * Must match the position of rent in TabAdapter.listingTypes; getPageTitle also uses it to
     * choose the rent title.
     */
    private static final int TAB_INDEX_RENT = 1;
    private TabAdapter adapter;
    private SearchCriteria forSaleCriteria;
    private SearchCriteria forRentCriteria;
    /**
     * Set by the first error and cleared only when retry is tapped, so errors that arrive while it
     * is true show no further snackbar.
     */
    boolean errorState;


    /**
     * With an empty or null property id, both criteria stay null and the started activity finishes
     * at once in onCreate. Otherwise two default criteria are built that differ only in listing
     * type.
     */
    public static Intent newCondoListingsIntent(Context context, String title, String propertyId, boolean defaultForRent) {
        SearchCriteria saleCriteria = null;
        SearchCriteria rentCriteria = null;
        if (!TextUtils.isEmpty(propertyId)) {
            saleCriteria = PGConfigSearchFilter.getDefaultSearchCriteria();
            saleCriteria.setPropertyId(propertyId);
            saleCriteria.setListingType(SearchCriteria.ListingType.sale.name());
            rentCriteria = PGConfigSearchFilter.getDefaultSearchCriteria();
            rentCriteria.setPropertyId(propertyId);
            rentCriteria.setListingType(SearchCriteria.ListingType.rent.name());
        }
        return newIntent(context, title, saleCriteria, rentCriteria, defaultForRent);
    }

    /**
     * Same contract as newCondoListingsIntent, but the criteria come from the context-aware
     * defaults with group type All and are scoped to an agent id.
     */
    public static Intent newAgentListingIntent(Context context, String title, String agentId, boolean defaultForRent) {
        SearchCriteria saleCriteria = null;
        SearchCriteria rentCriteria = null;
        if (!TextUtils.isEmpty(agentId)) {
            saleCriteria = PGConfigSearchFilter.getDefaultSearchCriteria(context,
                    SearchCriteria.GroupType.All,
                    SearchCriteria.ListingType.sale);
            saleCriteria.setAgentId(agentId);
            rentCriteria = PGConfigSearchFilter.getDefaultSearchCriteria(context,
                    SearchCriteria.GroupType.All,
                    SearchCriteria.ListingType.rent);
            rentCriteria.setAgentId(agentId);
        }
        return newIntent(context, title, saleCriteria, rentCriteria, defaultForRent);
    }

    /**
     * The criteria travel as parcelable extras that onCreate reads back with getParcelableExtra,
     * so any null stored here makes that check finish the activity.
     */
    private static Intent newIntent(Context context, String title, SearchCriteria saleCriteria, SearchCriteria rentCriteria, boolean defaultForRent) {
        return new Intent(context, ListingsActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SALE_CRITERIA, saleCriteria)
                .putExtra(EXTRA_RENT_CRITERIA, rentCriteria)
                .putExtra(EXTRA_DEFAULT_FOR_RENT, defaultForRent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate already builds the pager and calls setupViewPager, so adapter and
        // viewPager exist before the criteria are read below.
        super.onCreate(savedInstanceState);
        forSaleCriteria = getIntent().getParcelableExtra(EXTRA_SALE_CRITERIA);
        forRentCriteria = getIntent().getParcelableExtra(EXTRA_RENT_CRITERIA);
        if (forSaleCriteria == null || forRentCriteria == null) {
            finish();
        } else {
            // Runs after super.onCreate, so this title replaces the manifest label that
            // SlidingMenuActivity applied when the toolbar was set.
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
            if (savedInstanceState == null) {
                // select the rent tab only on first creation
                if (getIntent().getBooleanExtra(EXTRA_DEFAULT_FOR_RENT, false)) {
                    viewPager.setCurrentItem(TAB_INDEX_RENT);
                }
            } else {
                // On recreation the saved criteria replace the intent's, so a bedroom filter
                // chosen earlier survives rotation.
                forSaleCriteria = savedInstanceState.getParcelable(STATE_SALE_SEARCH_CRITERIA);
                forRentCriteria = savedInstanceState.getParcelable(STATE_RENT_SEARCH_CRITERIA);
            }
        }
    }

    @Override
    public void setupViewPager(ViewPager viewPager) {
        // Called from ViewPagerSlidingMenuActivity.onCreate, before any code in this class's
        // onCreate after the super call.
        adapter = new TabAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.divider_size));
        // The divider colour fills the margin gap drawn between the two pages.
        viewPager.setPageMarginDrawable(R.color.divider);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_condo_listings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        if (item.getItemId() == R.id.menu_filter) {
            final SearchCriteria.ListingType activeListingType = getActiveListingType();
            // Any type other than rent, sale included, gets the non-rent bedroom options.
            final boolean isForRent = SearchCriteria.ListingType.rent.equals(activeListingType);
            final ArrayAdapter<OptionManager.OptionItem> adapter = new OptionAdapter(this,
                    new OptionManager(this).getBedroomFilters(isForRent, false));

            // A checked index of -1 opens the dialog with nothing preselected; tapping an option
            // applies it and dismisses the dialog straight away, with no confirm button.
            final Dialog dialog = getAlertDialogBuilder()
                    .setTitle(R.string.filter_title)
                    .setCancelable(true)
                    .setSingleChoiceItems(adapter, -1, (dialogInterface, which) -> {
                        // activeListingType was captured when the menu item was tapped, so the
                        // filter goes to the tab that was showing then.
                        onBedroomFiltersChosen(activeListingType, adapter.getItem(which));
                        dialogInterface.dismiss();
                    }).create();

            // show dialog
            dialog.show();

            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        // Makes home act as up: SlidingMenuActivity then skips the drawer toggle in
        // onOptionsItemSelected and sets the up content description.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the criteria including any bedroom limits chosen so far; onCreate reads them
        // back.
        outState.putParcelable(STATE_SALE_SEARCH_CRITERIA, forSaleCriteria);
        outState.putParcelable(STATE_RENT_SEARCH_CRITERIA, forRentCriteria);
    }

    /**
     * Only the bed limits change; the rest of each criteria object is kept. Any type other than
     * sale edits the rent criteria. The fragment that is told to reload is the one on screen,
     * which is the tab the dialog was opened from.
     */
    void onBedroomFiltersChosen(SearchCriteria.ListingType listingType, OptionManager.OptionItem optionItem) {
        final BedroomFilters chosenTags = BedroomFilters.valueOf(optionItem.getTag());
        if (listingType == SearchCriteria.ListingType.sale) {
            forSaleCriteria.setMinBed(chosenTags.getMinBed());
            forSaleCriteria.setMaxBed(chosenTags.getMaxBed());
        } else {
            forRentCriteria.setMinBed(chosenTags.getMinBed());
            forRentCriteria.setMaxBed(chosenTags.getMaxBed());
        }
        getActiveFragment().onSearchCriteriaChange();
    }

    @Override
    public void onErrorResponse(Throwable error) {
        if (!errorState) {
            errorState = true;
            AppUtils.showSnackbar(findViewById(android.R.id.content),
                    R.string.ANDROID_ERROR_PLS_TRY_AGAIN,
                    R.string.photo_retry,
                    view -> {
                        // Retry reloads only the visible tab and re-arms the snackbar for later
                        // errors.
                        getActiveFragment().refresh();
                        errorState = false;
                    });
        }
    }

    @Override
    public SearchCriteria getSearchCriteria(String tag) {
        // Case-insensitive match on the enum name: "sale" or "SALE" gets the sale criteria, and
        // every other tag, null included, gets rent. The tabs' tags come from
        // listingTypes[position].name() in TabAdapter.getItem.
        return SearchCriteria.ListingType.sale.name().equalsIgnoreCase(tag) ? forSaleCriteria : forRentCriteria;
    }

    SearchResultListFragment getActiveFragment() {
        // The current pager item, floored at 0, indexes the adapter's live fragments: 0 is the
        // sale tab and 1 the rent tab.
        final int pos = Math.max(0, Math.min(adapter.getCount(), viewPager.getCurrentItem()));
        return adapter.fragments[pos];
    }

    private SearchCriteria.ListingType getActiveListingType() {
        // Uses the same index as getActiveFragment, so the type always belongs to the fragment it
        // returns.
        final int pos = Math.max(0, Math.min(adapter.getCount(), viewPager.getCurrentItem()));
        return adapter.listingTypes[pos];
    }

    static class TabAdapter extends FragmentStatePagerAdapter {
        static final int TAB_COUNT = 2;
        /**
         * This order decides which tab is sale (0) and which is rent (1); TAB_INDEX_RENT and
         * getPageTitle depend on it.
         */
        final SearchCriteria.ListingType[] listingTypes = new SearchCriteria.ListingType[]{
                SearchCriteria.ListingType.sale, SearchCriteria.ListingType.rent};

        /**
         * Holds the fragment currently attached at each position so the activity can reach the
         * visible tab; instantiateItem fills it and destroyItem clears it to null.
         */
        final SearchResultListFragment[] fragments = new SearchResultListFragment[TAB_COUNT];
        private final Context context;

        TabAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment gets the shared list header layout and its listing-type name as its
            // tag, which getSearchCriteria maps back to the matching criteria.
            final Bundle args = new Bundle();
            args.putInt(SearchResultListFragment.EXTRA_HEADER_RESOURCE, R.layout.list_header);
            args.putString(SearchResultListFragment.EXTRA_EXTERNAL_TAG, listingTypes[position].name());
            return Fragment.instantiate(context, SearchResultListFragment.class.getName(), args);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore the superclass may return an existing fragment without calling
            // getItem, so the array is filled here to capture whichever instance is shown.
            fragments[position] = (SearchResultListFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments[position] = null;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position other than 1 gets the sale title.
            return context.getString(position == TAB_INDEX_RENT ? R.string.rent : R.string.sale);
        }
    }
}
