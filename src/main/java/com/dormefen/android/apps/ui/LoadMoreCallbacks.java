package com.dormefen.android.apps.ui;

/**
 * Asked by {@link LoadMoreDelegate} for the next page of an endless list.
 */
public interface LoadMoreCallbacks {
    void loadMore(int page);
}
