package com.dormefen.android.apps.ui.search;

import com.dormefen.android.apps.models.ISearchCriteriaLocation;

/**
 * Parent of the location pickers, told the location the user chose; null clears it.
 */
public interface ItemChangeListener {
    void onItemChanged(ISearchCriteriaLocation item);
}
