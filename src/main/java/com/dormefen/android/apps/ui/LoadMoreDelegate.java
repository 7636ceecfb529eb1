/*
 * Decides when an endlessly scrolling list should request its next page. The list passes each
 * scroll position to handleScroll, which waits while a load is pending. Otherwise it asks the
 * attached callback for mPageTobeLoaded once the last visible item comes within the threshold of
 * the end. A positive total page count must be given through updateTotalPage before any request is
 * made. reset starts over for a new search, and saveState and restoreState carry the counters
 * across recreation.
 */
package com.dormefen.android.apps.ui;

import android.os.Bundle;

public class LoadMoreDelegate {

    private static final String STATE_TOTAL_PAGES = "STATE_TOTAL_PAGES";
    private static final String STATE_PREVIOUS_TOTAL = "STATE_PREVIOUS_TOTAL";
    private static final String STATE_PAGE_TO_LOAD = "STATE_PAGE_TO_LOAD";
    private static final String STATE_CURRENT_PAGE = "STATE_CURRENT_PAGE";
    private static final String STATE_LOADING = "STATE_LOADING";

    private LoadMoreCallbacks mCallbacks;
    /**
     * A value of -1 means the total is unknown; handleScroll requests nothing until this is
     * positive.
     */
    private int mTotalPage = -1;
    private int mVisibleThreshold = 3; // the minimum amount of items remaining before it should start loading more
    private int mPreviousTotal = 0; // The total number of items in the dataset after the last load
    private int mPageTobeLoaded = 1;
    private int mCurrentPage = 1;
    /**
     * Starts true so that the first page's arrival is counted as a finished load and moves
     * mPageTobeLoaded from 1 to 2.
     */
    private boolean mLoading = true; // True if we are still waiting for the last set of data to load.

    public LoadMoreDelegate(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    public void attachCallback(LoadMoreCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    public void detachCallback() {
        this.mCallbacks = null;
    }

    public void reset() {
        this.mTotalPage = -1;
        this.mPreviousTotal = 0;
        this.mPageTobeLoaded = 1;
        this.mLoading = true;
        this.mCurrentPage = 1;
    }

    public void updateTotalPage(int totalPage) {
        this.mTotalPage = totalPage;
    }

    public int getCurrentPage() {
        return this.mCurrentPage;
    }

    /**
     * Example with threshold 3: the first call with 20 items ends the initial load and sets the
     * next page to 2. With 5 items visible, the request fires once firstVisibleItem reaches 12 (20
     * - 5 <= 12 + 3), provided mTotalPage is at least 2.
     */
    public void handleScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLoading) {
            // A pending load ends only when the item count grows past the previous total, so a
            // load that adds no items blocks further requests until reset.
            if (totalItemCount > mPreviousTotal) {
                mLoading = false;
                mPreviousTotal = totalItemCount;
                mPageTobeLoaded++;
            }
        } else if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)
                && mTotalPage > 0 && mPageTobeLoaded <= mTotalPage) {
            mPreviousTotal = totalItemCount;
            mLoading = true;
            mCurrentPage = mPageTobeLoaded;
            // With no callback attached, the state still moves to loading and no request is sent.
            if (mCallbacks != null) {
                mCallbacks.loadMore(mPageTobeLoaded);
            }
        }
    }

    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putInt(STATE_TOTAL_PAGES, mTotalPage);
            outState.putInt(STATE_PREVIOUS_TOTAL, mPreviousTotal);
            outState.putInt(STATE_PAGE_TO_LOAD, mPageTobeLoaded);
            outState.putInt(STATE_CURRENT_PAGE, mCurrentPage);
            outState.putBoolean(STATE_LOADING, mLoading);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing keys read as 0 or false; the threshold and the callback are not part of the
            // saved state.
            mTotalPage = savedInstanceState.getInt(STATE_TOTAL_PAGES);
            mPreviousTotal = savedInstanceState.getInt(STATE_PREVIOUS_TOTAL);
            mPageTobeLoaded = savedInstanceState.getInt(STATE_PAGE_TO_LOAD);
            mCurrentPage = savedInstanceState.getInt(STATE_CURRENT_PAGE);
            mLoading = savedInstanceState.getBoolean(STATE_LOADING);
        }
    }
}
