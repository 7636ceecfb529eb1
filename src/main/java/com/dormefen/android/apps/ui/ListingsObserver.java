/*
 * Callback that receives a new listing total and the listing type it belongs to.
 */
package com.dormefen.android.apps.ui;

import com.dormefen.android.apps.models.SearchCriteria;

public interface ListingsObserver {
    void onListingsChanged(int total, SearchCriteria.ListingType type);
}
