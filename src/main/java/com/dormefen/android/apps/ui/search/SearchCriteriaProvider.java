package com.dormefen.android.apps.ui.search;

import com.dormefen.android.apps.models.SearchCriteria;

/**
 * Search criteria provider for search results.
 */
public interface SearchCriteriaProvider {

    /**
     * Returns the {@link SearchCriteria} for the given {@code searchId}.
     *
     * @param searchId search ID.
     * @return {@link SearchCriteria} instance.
     */
    SearchCriteria getSearchCriteria(String searchId);
}
