/*
 * Search screen for commercial listings, passing the Commercial group type to BaseSearchActivity.
 */
package com.dormefen.android.apps.ui.search;

import com.dormefen.android.apps.models.SearchCriteria;

public class CommercialSearchActivity extends BaseSearchActivity {

    @Override
    protected SearchCriteria.GroupType getGroupType() {
        return SearchCriteria.GroupType.Commercial;
    }
}
