/*
 * Lists listings the user has viewed, whose ids come from a local content provider table, newest
 * first, with full details fetched over the network 15 at a time. A CursorLoader supplies the id
 * cursor. fetchData takes the page's slice of ids, requests those listings, then sets totals from
 * the cursor size and sorts results back into cursor order. A ContentObserver only marks a pending
 * change; the refresh runs when the loader next delivers a cursor, and a newly created fragment
 * also starts with a pending change so its first load fetches.
 */
package com.dormefen.android.apps.ui.listings;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.sqlite.ObroLioContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Populate viewed properties which is saved in internal db
 */
public class ViewedPropertiesFragment extends BaseListingListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private final static int LISTING_LOADER_ID = 1;

    /**
     * Set by onLoadFinished and cleared on detach; while null, getIds returns null and fetchData
     * does nothing.
     */
    Cursor mCursor;
    boolean mPendingChange;

    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only flags the change; the refresh is deferred to the next onLoadFinished so it
            // reads the new cursor.
            mPendingChange = true;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Passing true also reports changes to URIs below CONTENT_URI.
        context.getContentResolver().registerContentObserver(
                ObroLioContract.ListingViews.CONTENT_URI,
                true,
                mContentObserver);
    }

    @Override
    public void onDetach() {
        getContext().getContentResolver().unregisterContentObserver(mContentObserver);
        mCursor = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation forces a refresh on first load; after a restore the flag stays
        // false.
        if (savedInstanceState == null) {
            mPendingChange = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No sort button here, since order comes from the cursor.
        mAdapter.setEnableViewed(false);
        headerAction.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LISTING_LOADER_ID, null, this);
    }

    @Override
    protected void notifyUIChange() {
        super.notifyUIChange();

        // INVISIBLE keeps the header's space in the layout when the list is empty.
        if (mAdapter.getTotalItems() > 0) {
            getHeaderView().setVisibility(View.VISIBLE);
            String last_viewed = getString(R.string.last_viewed);
            headerText.setText(String.format("%d %s",
                    mAdapter.getTotalItems(), last_viewed));
        } else {
            getHeaderView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void fetchData(int pageNumber, final Response.Listener listener) {
        final List<String> ids = getIds(pageNumber);
        // No cursor yet, or a page past the last row: the listener is never called.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // The ids go in as a set, so their order is lost; the page argument is 1 because the ids
        // themselves select the page.
        ListingSearchRequest request = ListingSearchRequest.createInstance(getBaseActivity().getContextWrapper(),
                new HashSet(ids), 1, null,
                response -> {
                    if (mCursor != null && response != null) {
                        response.setTotal(mCursor.getCount());
                        // For example, 31 viewed ids give a total of 31 and ceil(31 / 15.0) = 3
                        // pages.
                        response.setTotalPages((int) Math.ceil(mCursor.getCount() / 15.0));
                    }
                    // Make sure that response is sorted as per ids order
                    if (response != null && response.getCurrentItems() != null) {
                        // Orders items by their index in this page's id list; with ids [c, a, b],
                        // item c comes first.
                        Arrays.sort(response.getCurrentItems(), (lhs, rhs)
                                -> ids.indexOf(((SearchResultItem) lhs).getId()) - ids.indexOf(((SearchResultItem) rhs).getId()));
                    }
                    listener.onResponse(response);
                },
                error -> handleErrorResponse());
        // Cancels any earlier request with the same tag first, so only this page's request stays
        // queued.
        getBaseActivity().cancelAllRequestWithTag(getClass().getName());
        getBaseActivity().addNewRequestWithTag(request, getClass().getName());
    }

    void handleErrorResponse() {
        AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN,
                R.string.photo_retry,
                v -> ViewedPropertiesFragment.this.refresh());
    }

    /**
     * Retrieve viewed properties ids based on given page number
     *
     * @param pageNumber Page number
     * @return <code>List<String></code> A list of viewed listing ids for this page
     */
    private List<String> getIds(int pageNumber) {
        List<String> ids = null;
        if (mCursor != null) {
            ids = new ArrayList<String>();
            // For example, page 2 covers positions 15 to 29; the loop stops early once
            // moveToPosition fails past the last row.
            int startPosition = (pageNumber - 1) * 15;
            int endPosition = pageNumber * 15;
            for (int i = startPosition; i < endPosition; i++) {
                if (!mCursor.moveToPosition(i)) {
                    break;
                }
                // Column 0 is listing_id, the only column in the loader's projection.
                ids.add(mCursor.getString(0));
            }
        }
        return ids;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries only listing_id, ordered by _id descending, so the most recently inserted rows
        // come first.
        return (id == LISTING_LOADER_ID) ?
                new CursorLoader(getActivity(),
                        ObroLioContract.ListingViews.CONTENT_URI,
                        new String[] { "listing_id" },
                        null,
                        null,
                        "_id DESC") :
                null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
        // Refreshes only when flagged, so a loader redelivery without a change does not reload the
        // list.
        if (mPendingChange) {
            mPendingChange = false;
            refresh();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}
}
