/*
 * Shows paginated listing search results for criteria supplied by an enclosing
 * SearchCriteriaProvider, looked up by the external tag from the arguments or else by the
 * fragment's own tag. fetchData builds a 15-item ListingSearchRequest with the current sort
 * choice. It sends the shared analytics timer only when page 1 answers, and hands page-1 errors to
 * a parent ErrorListener. notifyUIChange fills the header with the result count and a sort button,
 * and reports the count and listing type to a parent ListingsObserver. Choosing a sort in the
 * dialog stores the choice and refreshes; the adapter mixes in native ads at an interval taken
 * from resources.
 */
package com.dormefen.android.apps.ui.listings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ListingSearchRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.models.SimpleTrackable;
import com.dormefen.android.apps.models.SortChoice;
import com.dormefen.android.apps.models.Trackable;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.ui.ListingsObserver;
import com.dormefen.android.apps.ui.ad.CtaAdRenderer;
import com.dormefen.android.apps.ui.ad.DeepLinkAdRenderer;
import com.dormefen.android.apps.ui.search.SearchCriteriaProvider;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.FragmentUtils;
import com.obrolio.android.analytics.AdDelegate;
import com.obrolio.android.analytics.NativeAdProvider;

/**
 * Populate search summary result.
 * Search summary is certain data that are displayed above search result,
 * mainly count and sort button.
 */
public class SearchResultListFragment extends BaseListingListFragment {
    /**
     * Argument key under which a caller passes the tag used to look up search criteria; it is read
     * in onAttach.
     */
    public static String EXTRA_EXTERNAL_TAG = SearchResultListFragment.class.getName() + ".EXTRA_EXTERNAL_TAG";

    /**
     * Shared by every fetchData call: time() runs each time a request is queued, but send() runs
     * only when a page-1 response arrives.
     */
    final Analytics.Builder mTimer =
            Analytics.Builder.createInstance(
                    new SimpleTrackable() {
                        @Override
                        public Trackable.ObjectType getTrackedObjectType() {
                            return Trackable.ObjectType.search;
                        }
                    });
    /**
     * Cached from the criteria in onActivityCreated; it picks sale or rent for the observer and
     * for the sort choices offered.
     */
    private boolean mIsForSale;
    private String externalTag;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, since getSearchCriteria calls the provider without a null check.
        if (FragmentUtils.getParent(this, SearchCriteriaProvider.class) == null)
            throw new IllegalArgumentException("calling activity must implement " +
                    SearchCriteriaProvider.class.getName());
        if (getArguments() != null) {
            externalTag = getArguments().getString(EXTRA_EXTERNAL_TAG);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sort button is only wired when the layout has a header view.
        if (getHeaderView() != null) {
            headerAction.setOnClickListener(v -> onSortClicked());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mIsForSale must be set before calling super.onActivityCreated()
        mIsForSale = getSearchCriteria().isForSale();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void notifyUIChange() {
        super.notifyUIChange();

        if (getHeaderView() != null) {
            getHeaderView().setVisibility(View.VISIBLE);
            headerText.setText(getResources().getQuantityString(R.plurals.count_search_results,
                    mAdapter.getTotalItems(), mAdapter.getTotalItems()));
            headerAction.setText(R.string.Toolbar_Sort);
        }

        ListingsObserver observer = FragmentUtils.getParent(this, ListingsObserver.class);
        if (observer != null) {
            // A zero total falls back to the loaded item count; for example, a total of 0 with 15
            // items loaded reports 15.
            int count = mAdapter.getTotalItems();
            if (count == 0) {
                count = mAdapter.getCurrentItemCount();
            }
            observer.onListingsChanged(count,
                    mIsForSale ? SearchCriteria.ListingType.sale : SearchCriteria.ListingType.rent);
        }
    }

    /**
     * Reloads the results. Called by the parent when the search criteria change.
     */
    public void onSearchCriteriaChange() {
        refresh();
    }

    @Override
    protected void fetchData(int pageNumber, final Response.Listener listener) {
        // Page size is fixed at 15, and mSortChoice is read at call time, so a new choice applies
        // to every later page.
        final ListingSearchRequest request = ListingSearchRequest.createInstance(getBaseActivity().getContextWrapper(),
                getSearchCriteria(), pageNumber, 15, mSortChoice,
                response -> {
                    // The timer is only sent for the first page, and only while attached, because
                    // send needs the activity.
                    if (pageNumber == 1 && getActivity() != null) {
                        mTimer.send(getActivity());
                    }
                    listener.onResponse(response);
                },
                error -> {
                    // Errors on page 1 or below go to a parent ErrorListener if one exists; for
                    // later pages neither the parent nor the listener is told.
                    if (pageNumber <= 1) {
                        Response.ErrorListener child =
                                FragmentUtils.getParent(this, Response.ErrorListener.class);
                        if (child != null) {
                            child.onErrorResponse(error);
                        }
                    }
                });
        // Timing starts just before the request is queued under the class-name tag.
        mTimer.time();
        getBaseActivity().addNewRequestWithTag(request, getClass().getName());
    }

    private SearchCriteria getSearchCriteria() {
        return FragmentUtils.getParent(this, SearchCriteriaProvider.class).getSearchCriteria(getExternalTag());
    }

    private String getExternalTag() {
        // A null or empty argument falls back to the fragment's own tag.
        return TextUtils.isEmpty(externalTag) ? getTag() : externalTag;
    }

    public void onSortClicked() {
        // Parallel arrays: the dialog labels, and at the same index the SortChoice each label
        // selects.
        final Pair<String[], SortChoice[]> arrays = SortChoice.generateSearch(getActivity(), mIsForSale);
        getBaseActivity().getAlertDialogBuilder().setItems(arrays.first, (dialog, position) -> {
            dialog.dismiss();
            // The tapped position picks the choice, which the refresh below passes on through
            // fetchData.
            mSortChoice = arrays.second[position];

            SearchResultListFragment.this.refresh();

            // Uses a separate builder, so the sort event leaves mTimer's timing untouched.
            Analytics.Builder.createInstance(
                    new SimpleTrackable() {
                        @Override
                        public Trackable.ObjectType getTrackedObjectType() {
                            return ObjectType.search;
                        }
                    })
                        .addAnalyticsEvent(getBaseActivity().getTrackableContext(), Analytics.Event.sort)
                        .send(getActivity());
        }).create().show();
    }

    @Override
    protected BaseRecyclerListFragment.PaginatedRecyclerAdapter<SearchResultItem> createAdapter() {
        // Extends the base adapter with ads: a provider for the search-result ad id, its interval,
        // and the two ad renderers.
        BaseRecyclerListFragment.PaginatedRecyclerAdapter<SearchResultItem> adapter = super.createAdapter();

        NativeAdProvider nativeAdProvider = AdDelegate.createNativeAdProvider(getBaseActivity(),
                getString(R.string.native_ad_id_searchresult));
        adapter.setupAds(nativeAdProvider, getResources().getInteger(R.integer.native_ad_interval_searchresult));
        adapter.addAdRenderer(new CtaAdRenderer(getString(R.string.native_ad_template_cta),
                getBaseActivity().getAnimUtils()));
        adapter.addAdRenderer(new DeepLinkAdRenderer(getString(R.string.native_ad_template_deep),
                getBaseActivity().getAnimUtils()));

        return adapter;
    }
}
