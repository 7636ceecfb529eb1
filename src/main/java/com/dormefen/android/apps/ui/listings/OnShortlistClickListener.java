package com.dormefen.android.apps.ui.listings;

/**
 * Receives taps on a listing row's shortlist button.
 */
public interface OnShortlistClickListener {
    void onShortlistAdd(String id);

    void onShortlistRemove(String id);
}
