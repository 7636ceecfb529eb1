/*
 * Shows search results in a paginated list and keeps each row's shortlist mark in step with a list
 * of shortlisted listing ids. The ids come from saved state or a server request. After that they
 * change through local broadcasts for add, remove, login and logout, and each path updates the
 * adapter and redraws. Shortlist taps go through ShortlistUtil, with a login screen first when the
 * user is logged out, while row taps open the details screen. The receiver is registered in
 * onAttach and unregistered in onDetach. Both onActivityCreated and the receiver use mAdapter,
 * which is set only in createAdapter.
 */
package com.dormefen.android.apps.ui.listings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.LegacyGsonRequest;
import com.dormefen.android.apps.http.ShortlistsRequest;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.models.SortChoice;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.util.ShortlistUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import java.util.ArrayList;

public abstract class BaseListingListFragment extends BaseRecyclerListFragment<SearchResultItem> implements OnShortlistClickListener {
    /**
     * Argument key for the header layout resource id; it is built from SearchResultListFragment's
     * class name but read here.
     */
    public static final String EXTRA_HEADER_RESOURCE = SearchResultListFragment.class.getName() + ".EXTRA_HEADER_RESOURCE";

    private static final String STATE_SHORT_LIST_ID = BaseListingListFragment.class.getName() + ".STATE_SHORT_LIST_ID";
    private static final String STATE_SORT_CHOICE = BaseListingListFragment.class.getName() + ".STATE_SORT_CHOICE";
    public static final int REQUEST_CODE_SHORTLIST = 0;

    protected TextView headerText;
    protected TextView headerAction;
    /**
     * Zero means no header resource was given; getHeaderResource returns this value.
     */
    private int mHeaderResource = 0;

    protected SearchListAdapter mAdapter;
    /**
     * The list object is never replaced, only cleared and refilled in place, so references to it
     * stay valid.
     */
    final ArrayList<String> mShortlistedIds = new ArrayList<>();
    protected SortChoice mSortChoice;

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * A listing id waiting for a login result; onShortlistAdd sets it when the user is logged out,
     * and onActivityResult uses it and clears it.
     */
    private String mPendingListingId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved ids come back. If the list is missing it stays empty, which
        // makes onActivityCreated fetch from the server.
        if (savedInstanceState != null) {
            ArrayList<String> shortlistIds = savedInstanceState.getStringArrayList(STATE_SHORT_LIST_ID);
            if (shortlistIds != null) {
                mShortlistedIds.addAll(shortlistIds);
            }

            mSortChoice = savedInstanceState.getParcelable(STATE_SORT_CHOICE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // getInt returns 0 for an absent key, so only a positive id replaces the default of 0.
        if (getArguments() != null && getArguments().getInt(EXTRA_HEADER_RESOURCE) > 0) {
            mHeaderResource = getArguments().getInt(EXTRA_HEADER_RESOURCE);
        }

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts arriving while the fragment has no activity are ignored.
                if (getActivity() != null) {
                    switch (intent.getAction()) {
                        case "ShortlistUtil.ACTION_ADD":
                            handleShortlistAdded(intent.getStringExtra("ShortlistUtil.EXTRA_ADD"));
                            break;
                        case "ShortlistUtil.ACTION_REMOVE":
                            handleShortlistRemoved(intent.getStringExtra("ShortlistUtil.EXTRA_REMOVE"));
                            break;
                        case "UserPreferenceUtil.ACTION_LOGGED_IN":
                            fetchShortlist();
                            break;
                        case "com.dormefen.android.apps.widget.ACTION_LOGOUT":
                            // On logout, every row's shortlist mark is cleared by emptying the
                            // shortlisted ids and giving that list to the adapter.
                            mShortlistedIds.clear();
                            mAdapter.setShortlistedListings(mShortlistedIds);
                            break;
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ShortlistUtil.ACTION_ADD");
        intentFilter.addAction("ShortlistUtil.ACTION_REMOVE");
        intentFilter.addAction("UserPreferenceUtil.ACTION_LOGGED_IN");
        intentFilter.addAction("com.dormefen.android.apps.widget.ACTION_LOGOUT");

        // Registration uses the local broadcast manager, so only broadcasts from this process
        // arrive; onDetach undoes it.
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header views are found only when the base class built a header; otherwise headerText
        // and headerAction stay null.
        if (getHeaderView() != null) {
            headerText = (TextView) getHeaderView().findViewById(R.id.header_title);
            headerAction = (TextView) getHeaderView().findViewById(R.id.header_action);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // fetch the shortlist only when none was restored from saved state
        if (mShortlistedIds.isEmpty()) {
            fetchShortlist();
        } else {
            // Ids restored from saved state go to the adapter without a network request.
            mAdapter.setShortlistedListings(mShortlistedIds);
        }
    }

    /**
     * The base class hook is left empty here.
     */
    @Override
    protected void notifyUIChange() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_SHORT_LIST_ID, mShortlistedIds);
        outState.putParcelable(STATE_SORT_CHOICE, mSortChoice);
    }

    @Override
    public void onDetach() {
        // Unregistering happens before super.onDetach, while getActivity still returns the
        // activity the receiver was registered with.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        super.onDetach();
    }

    void fetchShortlist() {
        // The factory may return null, and in that case no request is queued. A successful
        // response replaces the whole list, and a null response leaves it empty.
        LegacyGsonRequest<ArrayList<String>> request = ShortlistsRequest.createGetRequest(
                getActivity(),
                (ArrayList<String> response) -> {
                    // Clearing first means ids no longer on the server do not linger in the list.
                    mShortlistedIds.clear();
                    if (response != null) {
                        mShortlistedIds.addAll(response);
                    }

                    mAdapter.setShortlistedListings(mShortlistedIds);
                }, null);

        if (request != null) {
            getBaseActivity().addNewSessionRequest(request);
        }
    }

    void handleShortlistAdded(String id) {
        // Edits the adapter's own list in place, then redraws every row so the shortlist marks
        // update.
        // An id is stored only once, because remove() drops only one copy.
        if (!mAdapter.getShortlistedListings().contains(id)) {
            mAdapter.getShortlistedListings().add(id);
        }
        mAdapter.notifyDataSetChanged();
    }

    void handleShortlistRemoved(String id) {
        // ArrayList.remove(Object) drops the first matching copy; an id that is not present
        // changes nothing.
        mAdapter.getShortlistedListings().remove(id);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShortlistAdd(String id) {
        // A logged-in user's add goes straight through. Otherwise the id is kept and the login
        // screen opens with REQUEST_CODE_SHORTLIST, and onActivityResult completes the add.
        if (UserPreferenceUtil.isUserLoggedIn(getActivity())) {
            ShortlistUtil.add(getBaseActivity(), getBaseActivity(), id);
        } else {
            mPendingListingId = id;
            ShortlistUtil.showLogin(this, REQUEST_CODE_SHORTLIST);
        }
    }

    @Override
    public void onShortlistRemove(String id) {
        // Removal has no login check, unlike add.
        ShortlistUtil.remove(getBaseActivity(), getBaseActivity(), id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SHORTLIST) {
            // The pending add runs only after a successful login. The id is cleared in every case
            // so a later login cannot add a stale listing.
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(mPendingListingId)) {
                ShortlistUtil.add(getBaseActivity(), getBaseActivity(), mPendingListingId);
            }

            mPendingListingId = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected PaginatedRecyclerAdapter<SearchResultItem> createAdapter() {
        // The click lambda casts the clicked item to SearchResultItem, and this fragment is passed
        // as the shortlist listener.
        mAdapter = new SearchListAdapter(getActivity(), getBaseActivity().getAnimUtils(), (v, item) -> {
            handleItemClick((SearchResultItem) item);
        }, this);
        return mAdapter;
    }

    void handleItemClick(SearchResultItem item) {
        // Items with a null or empty id are ignored, so no details screen opens for them.
        if (item != null && !TextUtils.isEmpty(item.getId())) {
            Intent intent = new Intent(getActivity(), ListingDetailsActivity.class);
            intent.putExtra(ListingDetailsActivity.EXTRA_ID, item.getId());
            intent.putExtra(ListingDetailsActivity.EXTRA_LISTING_TYPE, item.getListingTypeCode());
            getBaseActivity().startActivityWithNoTransition(intent);
        }
    }

    @Override
    protected int getHeaderResource() {
        return mHeaderResource;
    }

}
