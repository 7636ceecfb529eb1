/*
 * Displays listing search results in the map and pager that CompositeMapFragment provides, and
 * adds a header with the total result count and detail cards that show shortlist and viewed state.
 * buildRequest asks for the first 30 results matching the host activity's search criteria.
 * handleResponse groups results that share a property id into one property item before handing
 * them to the base class. Shortlisted ids are fetched from the server once the map is ready and
 * then kept current by local broadcasts, while viewed ids come from a content observer. Shortlist
 * changes repaint markers and rebuild the pager; viewed-id changes only rebuild the pager. The
 * host activity must implement SearchCriteriaProvider.
 */
package com.dormefen.android.apps.ui.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.GsonRequest;
import com.dormefen.android.apps.http.LegacyGsonRequest;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.http.ShortlistsRequest;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.ISearchResultMapItem;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.models.SearchResultItems;
import com.dormefen.android.apps.models.SearchResultProperty;
import com.dormefen.android.apps.models.Viewable;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.listings.PropertySearchResultActivity;
import com.dormefen.android.apps.ui.search.SearchCriteriaProvider;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.ShortlistUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.sqlite.ObroLioContract;

import java.util.ArrayList;
import java.util.List;

public class SearchResultMapFragment
        extends CompositeMapFragment<ISearchResultMapItem, SearchResultItems>
{
    private static String TAG = SearchResultMapFragment.class.getSimpleName();

    /**
     * The listing search is called with page 1 and a page size of 1 when only the total count is
     * wanted, not the items themselves.
     */
    private static int PAGE_NUMBER_ONE = 1;
    private static int PAGE_SIZE_ONE = 1;

    /**
     * Request code for the login screen that is opened when a logged-out user taps a shortlist
     * button; onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_SHORTLIST = 0;

    private BroadcastReceiver mBroadcastReceiver;

    private TextView mHeaderText;
    /**
     * Listing ids the user has shortlisted, as last known from the server fetch or the add, remove
     * and logout broadcasts; card inflation reads it to pick the heart icon.
     */
    final List<String> mShortlistedListingIds = new ArrayList<>();
    /**
     * Listing ids reported as viewed by the content observer, used together with each item's own
     * isViewed flag.
     */
    final List<String> mViewedIds = new ArrayList<>();

    /**
     * Listing id kept while the login screen is open, so the shortlist add can be finished in
     * onActivityResult after login succeeds.
     */
    private String mPendingListId;

    @Override public void onAttach(Context context)
    {
        super.onAttach(context);

        // Failing here at attach time catches a wrong host early, because later code casts
        // getActivity() to SearchCriteriaProvider without checking.
        if (!(context instanceof SearchCriteriaProvider)) {
            throw new IllegalArgumentException(
                    "Activity should implement SearchCriteriaProvider");
        }

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent)
            {
                // A broadcast can arrive after the fragment has left its activity, and every
                // branch below leads to code that needs the activity or the pager.
                if (getActivity() == null) {
                    return;
                }

                switch (intent.getAction()) {
                    case "ShortlistUtil.ACTION_ADD": {
                        String id = intent.getStringExtra("ShortlistUtil.EXTRA_ADD");
                        // An id is stored only once, because remove() drops only one copy.
                        if (!mShortlistedListingIds.contains(id)) {
                            mShortlistedListingIds.add(id);
                        }

                        handleShortlistFetched();
                        break;
                    }
                    case "ShortlistUtil.ACTION_REMOVE": {
                        String id = intent.getStringExtra("ShortlistUtil.EXTRA_REMOVE");
                        mShortlistedListingIds.remove(id);

                        handleShortlistFetched();
                        break;
                    }
                    // After login the local list may not match the account, so the whole shortlist
                    // is fetched again rather than edited.
                    case "UserPreferenceUtil.ACTION_LOGGED_IN": {
                        fetchShortlist();
                        break;
                    }
                    case "com.dormefen.android.apps.widget.ACTION_LOGOUT": {
                        mShortlistedListingIds.clear();

                        handleShortlistFetched();
                        break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("ShortlistUtil.ACTION_ADD");
        filter.addAction("ShortlistUtil.ACTION_REMOVE");
        filter.addAction("UserPreferenceUtil.ACTION_LOGGED_IN");
        filter.addAction("com.dormefen.android.apps.widget.ACTION_LOGOUT");
        // Registration here is matched by the unregister calls in onDetach, so the receiver and
        // observer live exactly as long as the attachment.
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, filter);

        // Passing true also reports changes to descendant URIs, which is how the observer receives
        // a per-listing URI it can pull an id from.
        context.getContentResolver().registerContentObserver(
                ObroLioContract.ListingViews.CONTENT_URI, true, mContentObserver
        );
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Header text.
        ViewStub headerStub = (ViewStub) view.findViewById(R.id.header_stub);
        View header = headerStub.inflate();
        mHeaderText = (TextView) header.findViewById(R.id.header_title);

        // Adjust map view to avoid covering header text.
        View mapView = view.findViewById(R.id.map_view);
        FrameLayout.LayoutParams mapViewLayoutParams =
                (FrameLayout.LayoutParams) mapView.getLayoutParams();
        // The header's layout height is copied as the map's top margin, so the header must have a
        // fixed height; a wrap or match value would be a negative constant and would not push the
        // map down.
        mapViewLayoutParams.topMargin = header.getLayoutParams().height;

        mapView.setLayoutParams(mapViewLayoutParams);

        return view;
    }

    @Override public void onDetach()
    {
        // This uses getActivity() because the context passed to onAttach is not kept; the activity
        // is still set when onDetach runs.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);

        // Dropping the receiver means a later onAttach builds and registers a new one.
        mBroadcastReceiver = null;
        super.onDetach();
    }

    @Override public void onMapReady()
    {
        super.onMapReady();

        // The fetch waits for the map because handleShortlistFetched passes mMap to the marker
        // manager.
        fetchShortlist();
    }

    void fetchShortlist()
    {
        // The response replaces the whole list, so ids removed on the server disappear locally; a
        // null response leaves the list empty.
        Response.Listener<ArrayList<String>> listener =
                new Response.Listener<ArrayList<String>>() {
                    @Override public void onResponse(ArrayList<String> response)
                    {
                        mShortlistedListingIds.clear();
                        if (response != null) {
                            mShortlistedListingIds.addAll(response);
                        }
                        handleShortlistFetched();
                    }
                };
        LegacyGsonRequest<ArrayList<String>> request =
                ShortlistsRequest.createGetRequest(getActivity(), listener, null);
        // When createGetRequest returns null nothing is queued, and the current list and markers
        // stay as they are.
        if (request != null) {
            getBaseActivity().addNewSessionRequest(request);
        }
    }

    void handleShortlistFetched()
    {
        // Markers are updated first; the pager is then reset because cards read the shortlist only
        // when they are inflated.
        mMarkerManager.notifyFavoritesChanged(mMap, mShortlistedListingIds);

        // Update pager.
        int index = mViewPager.getCurrentItem();
        // Setting the same adapter again makes the pager drop and re-inflate its cards; the page
        // index is saved first and restored afterwards, otherwise the pager would return to the
        // first card.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(index);
    }

    void onShortlistAdd(String listingId)
    {
        if (UserPreferenceUtil.isUserLoggedIn(getActivity())) {
            ShortlistUtil.add(getBaseActivity(), getBaseActivity(), listingId);
        } else {
            // The id is kept and the login screen opened; the add runs in onActivityResult only if
            // login returns RESULT_OK.
            mPendingListId = listingId;
            ShortlistUtil.showLogin(this, REQUEST_CODE_SHORTLIST);
        }
    }

    void onShortlistRemove(String listingId)
    {
        ShortlistUtil.remove(getBaseActivity(), getBaseActivity(), listingId);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case REQUEST_CODE_SHORTLIST: {
                // The pending id is used only on RESULT_OK, and it is cleared in every case, so a
                // cancelled login is not replayed by a later result.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(mPendingListId)) {
                    ShortlistUtil.add(getBaseActivity(), getBaseActivity(), mPendingListId);
                }
                mPendingListId = null;
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected View inflateDetailsView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
            final ISearchResultMapItem item
    )
    {
        View resultView;

        // Any item type other than LISTING is taken to be a property and cast to
        // SearchResultProperty, which is what merge creates for grouped results.
        if (ISearchResultMapItem.ItemType.LISTING.equals(item.getItemType())) {
            resultView = inflateListingDetailsView(inflater, container, item);
        } else { // property
            resultView = inflatePropertyDetailsView(inflater, container, (SearchResultProperty)item);
        }

        IMediaContent image = item.getHighQualityImage();
        // A missing high-quality image passes null content to the fade-in helper instead of
        // skipping the call.
        getBaseActivity().getAnimUtils().fadeInImage(
                getActivity(),
                (ImageView)resultView.findViewById(R.id.listing_image),
                (image != null) ? image.getContent() : null);

        ((TextView)resultView.findViewById(R.id.listing_title)).setText(item.getTitle());
        ((TextView)resultView.findViewById(R.id.listing_property_type)).setText(
                item.getPropertyType());
        ((TextView)resultView.findViewById(R.id.listing_beds_baths)).setText(item.getBedsBaths());
        ((TextView)resultView.findViewById(R.id.listing_size)).setText(item.getSizeInfo());

        // A long press hands the item's coordinates, 16 and true to mMap.goToLocation; returning
        // true consumes the event, so the click listener set by the inflate helpers does not also
        // fire.
        resultView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override public boolean onLongClick(View v)
            {
                mMap.goToLocation(item.getLatitude(), item.getLongitude(), 16,
                        true);
                return true;
            }
        });

        return resultView;
    }

    private View inflatePropertyDetailsView(LayoutInflater inflater, ViewGroup container,
            final SearchResultProperty item)
    {
        View propView = inflater.inflate(R.layout.map_item_property, container, false);
        TextView subtitleTextView = (TextView)propView.findViewById(R.id.subtitle);
        subtitleTextView.setText(item.getSubtitle());
        // Merged properties may have no subtitle yet, so the listing count is fetched in the
        // background and the subtitle is filled in when it arrives.
        if (TextUtils.isEmpty(item.getSubtitle())) {
            getPropertyListingCount(item, subtitleTextView);
        }

        //Click on property container will proceed to the listing of all the property listings
        propView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotoPropertyListings(item.getId());
            }
        });
        return propView;
    }

    private View inflateListingDetailsView(
            LayoutInflater inflater, ViewGroup container, final ISearchResultMapItem item)
    {
        View rentView = inflater.inflate(R.layout.map_item_listing, container, false);
        if (item instanceof Viewable) {
            // Either source is enough: the flag returned with the search result or an id the
            // content observer reported during this session.
            boolean viewed = ((Viewable)item).isViewed() || mViewedIds.contains(item.getId());
            rentView.findViewById(R.id.viewed_indicator).setVisibility(
                    (viewed) ? View.VISIBLE : View.GONE);
        }

        ((TextView)rentView.findViewById(R.id.subtitle)).setText(item.getSubtitle());
        ImageButton shortlistButton =
                (ImageButton)rentView.findViewById(R.id.shortlist_button);

        shortlistButton.setVisibility(View.VISIBLE);
        // The state is captured once when the card is inflated, and the click handler chooses
        // remove or add from it; handleShortlistFetched rebuilds the cards, so each card shows the
        // current state again after a change.
        final boolean isShortlisted = mShortlistedListingIds.contains(item.getId());
        shortlistButton.setImageResource(
                isShortlisted ? R.drawable.heart_active : R.drawable.heart_inactive);
        shortlistButton.setContentDescription(
                getResources().getString(isShortlisted
                        ? R.string.content_description_shortlist_shortlisted
                        : R.string.content_description_shortlist_normal));
        shortlistButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                if (isShortlisted) {
                    onShortlistRemove(item.getId());
                } else {
                    onShortlistAdd(item.getId());
                }
            }
        });

        rentView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The activity is checked because the card can outlive the fragment's attachment.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ListingDetailsActivity.class);
                    intent.putExtra(ListingDetailsActivity.EXTRA_ID, item.getId());
                    intent.putExtra(ListingDetailsActivity.EXTRA_LISTING_TYPE, item.getListingTypeCode());
                    startActivity(intent);
                }
            }
        });

        return rentView;
    }

    protected void gotoPropertyListings(String propertyId)
    {
        if (getActivity() instanceof SearchCriteriaProvider)
        {
            try {
                // The criteria are cloned so that setting the property id does not change the
                // criteria the activity uses for its own search; a null result skips navigation.
                if (((SearchCriteriaProvider)getActivity()).getSearchCriteria(null) != null) {
                    SearchCriteria mSearchCriteria = (SearchCriteria)((SearchCriteriaProvider)getActivity())
                            .getSearchCriteria(null).clone();
                    mSearchCriteria.setPropertyId(propertyId);

                    Intent intent = new Intent(getActivity(), PropertySearchResultActivity.class);
                    intent.putExtra(
                            "com.dormefen.android.apps.ui.listings.EXTRA_SEARCH_CRITERIA",
                            mSearchCriteria);

                    startActivity(intent);
                }
            } catch (CloneNotSupportedException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    }

    @Override protected void handleErrorResponse() {

    }

    @Override protected void handleResponse(SearchResultItems response)
    {
        // A null response is ignored, leaving the header and markers as they were.
        if (response != null) {
            processSearchResult(response.getCurrentItems());

            int count = response.getTotalItems();
            // The total count chooses the plural form and also fills the format argument, for
            // example 1 gives the singular string and 12 the plural string with 12 in it.
            mHeaderText.setText(getResources().getQuantityString(
                    R.plurals.count_search_results, count, count));
        }
    }

    protected void processSearchResult(SearchResultItem[] searchResultItems)
    {
        // Results that arrive while the fragment is not resumed are dropped rather than queued.
        if (mIsResumed) {
            ISearchResultMapItem[] result = null;

            // A null array is passed on as null to the base handleResponse overload for map items.
            if (searchResultItems != null) result = merge(searchResultItems);
            handleResponse(result);
        }
    }

    /**
     * Get the Listing count for property
     *
     * @param property property for count to be done
     * @param tv Property TextView
     */
    private void getPropertyListingCount(final SearchResultProperty property,
            final TextView tv)
    {
        // The criteria are cloned so the property id set below stays on this count query; if
        // cloning fails the criteria stay null and no request is sent.
        SearchCriteria mSearchCriteria = null;
        try {
            mSearchCriteria = (SearchCriteria)((SearchCriteriaProvider)getActivity())
                    .getSearchCriteria(null).clone();
        } catch (CloneNotSupportedException e) {
            LogUtils.e(TAG, e.getMessage());
        }

        if (mSearchCriteria != null) {
            mSearchCriteria.setPropertyId(property.getId());

            // Only the total is used, so page 1 with size 1 is enough; the subtitle is set again
            // from the property once setCount has stored the number, and errors change nothing.
            getBaseActivity().addNewRequest(
                    ListingSearchRequest.createInstance(getBaseActivity().getContextWrapper(),
                            mSearchCriteria,
                            PAGE_NUMBER_ONE,
                            PAGE_SIZE_ONE,
                            null,
                            new Response.Listener<SearchResultItems>() {
                                @Override
                                public void onResponse(SearchResultItems response) {
                                    final SearchResultItems listItems = response;
                                    // The activity is checked again because the response can come
                                    // back after the fragment has detached.
                                    if (getActivity() != null && listItems != null) {
                                        int count = listItems.getTotalItems();
                                        property.setCount(getActivity(), count);
                                        tv.setText(property.getSubtitle());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(Throwable error)
                                {
                                }
                            }
                    )
            );
        }
    }

    private ISearchResultMapItem[] merge(SearchResultItem[] items)
    {
        // A null array or a single item is returned unchanged, because there is nothing to group.
        ISearchResultMapItem[] mergedItems = items;

        if ((items != null) && (items.length > 1)) {
            ArrayMap<String, ArrayList<SearchResultItem>> itemsByProperty = new ArrayMap<>();
            for (SearchResultItem item : items) {
                String id = item.getPropertyId();
                // Only items with a non-empty property id go into the map, so only those items
                // appear in the merged result.
                if (!TextUtils.isEmpty(id)) {
                    if (!itemsByProperty.containsKey(id)) {
                        itemsByProperty.put(id, new ArrayList<SearchResultItem>());
                    }
                    itemsByProperty.get(id).add(item);
                }
            }

            ArrayList<ISearchResultMapItem> merged = new ArrayList<>();
            // Groups come out in the ArrayMap's key order, which is not the input order. For
            // example A and B in property P1 plus C in P2 give one SearchResultProperty built from
            // A, and C by itself.
            for (String id : itemsByProperty.keySet()) {
                ArrayList<SearchResultItem> listings = itemsByProperty.get(id);
                // A property with one result keeps the plain item, so it is shown as a listing
                // card; two or more become one property item.
                if (listings.size() == 1) {
                    merged.add(listings.get(0));
                } else {
                    merged.add(new SearchResultProperty(listings.get(0)));
                }
            }

            mergedItems = merged.toArray(new ISearchResultMapItem[merged.size()]);
        }

        return mergedItems;
    }

    @Override protected GsonRequest buildRequest(double latitude, double longitude, double distance)
    {
        // Each search asks for page 1 with up to 30 items, using the criteria object the activity
        // returns, without cloning it.
        return ListingSearchRequest.createInstance(getBaseActivity().getContextWrapper(),
                ((SearchCriteriaProvider)getActivity()).getSearchCriteria(null),
                PAGE_NUMBER_ONE, 30, null,
                getResponseListener(), getErrorResponseListener());
    }

    /**
     * The Handler is created on the thread that constructs the fragment, and onChange callbacks
     * are delivered through it.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler())
    {
        @Override public void onChange(boolean selfChange, Uri uri)
        {
            // URIs that yield no listing id are ignored; otherwise the id is recorded and the
            // pager is rebuilt the same way as in handleShortlistFetched, so the viewed indicator
            // appears on the current card.
            String listingId = ObroLioContract.ListingViews.getListingId(uri);
            if (listingId != null) {
                mViewedIds.add(listingId);

                int index = mViewPager.getCurrentItem();
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(index);
            }
        }
    };
}
