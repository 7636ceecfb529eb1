package com.dormefen.android.apps.ui.search;

import com.dormefen.android.apps.models.AutoSuggestItem;

/**
 * Receives selection events: a call per changed item, then one for completion or one for
 * cancellation.
 */
interface SelectionChangeListener {

    /**
     * Callback that's called when the selection for a particular item has changed.
     *
     * @param autoSuggestItem the item that's affected by the selection change.
     */
    void onSelectionChange(AutoSuggestItem autoSuggestItem);

    /**
     * Callback when the selection is done.
     */
    void onSelectionDone();

    /**
     * Callback when the selection is cancelled.
     */
    void onSelectionCancel();
}
