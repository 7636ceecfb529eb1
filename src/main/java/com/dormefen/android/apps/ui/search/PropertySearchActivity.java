package com.dormefen.android.apps.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.util.OnboardingPreferencesUtil;

public class PropertySearchActivity extends BaseSearchActivity {

    /**
     * Returns a new {@link Intent} to start this {@link PropertySearchActivity}, taking the type of
     * suggested {@link SearchCriteria.ListingType listing type}.
     *
     * @return a new intent to start this {@code PropertySearchActivity}.
     */
    public static Intent newIntent(Context context, SearchCriteria.ListingType suggestedListingType) {
        // The listing type travels as its ordinal, so reordering the ListType constants changes
        // which type the receiving fragment reads.
        return new Intent(context, PropertySearchActivity.class)
                .putExtra(PropertySearchFragment.EXTRA_LISTING_TYPE, suggestedListingType.ordinal());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Opens the side menu once so a new user sees it. Marking the section onboarded straight
        // away keeps later launches from opening it again.
        if (!OnboardingPreferencesUtil.isOnboarded(this, "ONBOARDING_SECTION_SIDE_MENU",
                getResources().getBoolean(R.bool.onboarding_side_menu))) {
            mDrawerLayout.openDrawer(mDrawer);
            OnboardingPreferencesUtil.setOnboarded(this, "ONBOARDING_SECTION_SIDE_MENU");
        }
    }

    @Override
    protected SearchCriteria.GroupType getGroupType() {
        return SearchCriteria.GroupType.Residential;
    }

}
