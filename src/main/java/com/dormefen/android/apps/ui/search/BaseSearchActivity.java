/*
 * Search screen with two tabs bound to a pager of PropertySearchFragment pages, page 0 for sale
 * and page 1 for rent, for a group type that each subclass supplies. The first page shown comes
 * from a listing-type extra in the intent, or else from the last saved listing type for the group.
 * instantiateItem records each live page fragment in an array, and the Search button calls
 * goToPropertyListing on the fragment for the selected tab. Each tab selection also sends an
 * analytics event.
 */
package com.dormefen.android.apps.ui.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AppUtils;

public abstract class BaseSearchActivity extends SlidingMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.property_search_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run after setContentView, because it looks up the tab layout, pager and button in
        // that layout.
        setUpListingType();
    }

    @Override
    public ViewGroup getContentView() {
        // content_frame is the ViewPager that holds the sale and rent pages.
        return (ViewGroup) findViewById(R.id.content_frame);
    }

    @Override
    protected boolean hasCustomLayout() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hands each touch and the currently focused view to AppUtils before normal dispatch; the
        // result of normal dispatch is returned unchanged.
        AppUtils.dispatchTouchEvent(ev, getCurrentFocus());
        return super.dispatchTouchEvent(ev);
    }

    private void setUpListingType() {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.radioListingType);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Logs a save event labelled "listingtype" under the current group type whenever a
                // tab is selected.
                TrackableCriteria criteria = new TrackableCriteria(getGroupType(), "listingtype");
                Analytics.Builder.createInstance(criteria)
                        .addAnalyticsEvent(getTrackableContext(), Analytics.Event.save)
                        .send(BaseSearchActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        final ViewPager viewPager = (ViewPager) findViewById(R.id.content_frame);
        final int PAGE_COUNT = 2;
        // Indexed by page position; filled in instantiateItem and read by the Search button.
        final PropertySearchFragment[] fragments = new PropertySearchFragment[2];
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // The group type and listing type are passed as enum ordinals, so the receiving
                // fragment has to map them back through the same enum order.
                args.putInt("com.dormefen.android.apps.ui.search.PropertySearchFragment.EXTRA_GROUP_TYPE", getGroupType().ordinal());
                // Page 0 is sale; every other position, which here means only page 1, is rent.
                if (position == 0) {
                    args.putInt(PropertySearchFragment.EXTRA_LISTING_TYPE, SearchCriteria.ListingType.sale.ordinal());
                } else {
                    args.putInt(PropertySearchFragment.EXTRA_LISTING_TYPE, SearchCriteria.ListingType.rent.ordinal());
                }

                return Fragment.instantiate(BaseSearchActivity.this, PropertySearchFragment.class.getName(), args);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The state adapter can hand back a fragment restored by the fragment manager
                // instead of calling getItem, so the array is filled here to keep the instance
                // that is actually shown.
                fragments[position] = (PropertySearchFragment) super.instantiateItem(container, position);
                return fragments[position];
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? getString(R.string.sale) : getString(R.string.rent);
            }
        });
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.divider_size));
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.divider_size));
        viewPager.setPageMarginDrawable(R.color.divider);
        tabLayout.setupWithViewPager(viewPager);

        //a listing type passed in the intent overrides the last selected listing type
        //otherwise default to the last saved listing type that user clicked on
        if (getIntent().hasExtra(PropertySearchFragment.EXTRA_LISTING_TYPE)) {
            // For example, an extra equal to rent's ordinal moves the pager to page 1, while any
            // other value leaves it on page 0, sale.
            int listType = getIntent().getIntExtra(PropertySearchFragment.EXTRA_LISTING_TYPE, 0);
            if (listType == SearchCriteria.ListingType.rent.ordinal()) {
                viewPager.setCurrentItem(1, false);
            }
        } else {
            SearchCriteria.ListingType listingType = PGConfigSearchFilter.getLastSearchListingType(this, getGroupType());
            // Only rent changes the page; any other saved listing type keeps the pager on page 0.
            switch (listingType) {
                case rent:
                    viewPager.setCurrentItem(1, false);
                    break;
            }
        }

        View searchBtn = findViewById(R.id.btnSearch);
        // The selected tab index equals the pager page because the tabs were set up from this
        // pager.
        searchBtn.setOnClickListener(v -> fragments[tabLayout.getSelectedTabPosition()].goToPropertyListing());
    }

    /**
     * Supplies the group type used for the page arguments, the analytics event and the saved
     * listing-type lookup.
     */
    protected abstract SearchCriteria.GroupType getGroupType();
}
