/*
 * Shows a paginated list of Parcelable items in a RecyclerView, with pull-to-refresh, a loading
 * footer row and native ads mixed in at fixed intervals. Scrolling feeds positions to a
 * LoadMoreDelegate, whose callback shows the footer and calls the subclass's fetchData. Every
 * response comes back through one shared listener to onResponseReceived, which fills the adapter.
 * Each insertion the adapter reports then hides the refresh spinner and passes the total page
 * count back to the delegate. The adapter keeps data rows, null ad placeholders and a trailing
 * null footer in a single list, and saves and restores all of it through the fragment's Bundle
 * alongside the delegate's state.
 */
package com.dormefen.android.apps.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.Paginateable;
import com.dormefen.android.apps.models.Viewable;
import com.dormefen.android.apps.ui.ad.AdRenderer;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.widget.ListSwipeRefreshLayout;
import com.obrolio.android.analytics.NativeAdProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply the adapter, the page loader and the UI refresh hook. All other methods use
 * fields that onCreateView sets, so they rely on the view having been created first.
 */
public abstract class BaseRecyclerListFragment<T extends Parcelable> extends BaseFragment {

    /**
     * Argument key for an int that is added to the list's existing bottom padding; when it is
     * absent the padding stays as the layout sets it.
     */
    public static final String EXTRA_PADDING_BOTTOM = BaseRecyclerListFragment.class.getName() + ".EXTRA_PADDING_BOTTOM";

    protected RecyclerView mRecyclerView;

    LoadMoreDelegate mPaginationHelper;

    protected PaginatedRecyclerAdapter<T> mAdapter;
    private RecyclerView.OnScrollListener mLoadMoreListener;

    protected ListSwipeRefreshLayout mRefreshLayout;

    /**
     * The same listener instance goes to every fetchData call, so first pages, later pages and
     * refreshes all arrive at onResponseReceived.
     */
    final Response.Listener<Paginateable<T>> mListener = this::onResponseReceived;

    /**
     * Only insertions are observed, so the spinner is hidden when addItems reports new rows, not
     * when rows are removed or cleared.
     */
    private final RecyclerView.AdapterDataObserver mDataSetObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {

            mRefreshLayout.hideRefreshing();
            // Reads the adapter's private page total, which outer code can see because the adapter
            // is nested; it is refreshed on every insertion so the delegate knows where pagination
            // ends.
            mPaginationHelper.updateTotalPage(mAdapter.mTotalPages);
        }
    };

    private View mHeaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.result_item_recycler_list_fragment, container, false);

        // References
        mRecyclerView = ((RecyclerView) view.findViewById(R.id.result_item_recycler_view));

        int paddingBottom = getArguments() != null ? getArguments().getInt(EXTRA_PADDING_BOTTOM, 0) : 0;
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom() + paddingBottom);

        mRefreshLayout = (ListSwipeRefreshLayout) view.findViewById(R.id.result_item_list_refresh_view);
        mRefreshLayout.setOnRefreshListener(this::refresh);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        mPaginationHelper = new LoadMoreDelegate(1);
        // The footer row goes in before the request, and the next addItems call removes it again.
        mPaginationHelper.attachCallback(pageTobeLoaded -> {
            mAdapter.showFooter();

            fetchData(pageTobeLoaded, mListener);
        });

        mPaginationHelper.restoreState(savedInstanceState);

        // Passes the first visible position, the number of attached children and the total row
        // count, which includes placeholders and the footer, to the delegate on each scroll.
        mLoadMoreListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    mPaginationHelper.handleScroll(layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.getChildCount(),
                            layoutManager.getItemCount());
                }
            }
        };
        mRecyclerView.addOnScrollListener(mLoadMoreListener);

        // The adapter is restored before it is attached, so the RecyclerView's first layout
        // already uses the saved rows.
        mAdapter = createAdapter();
        mAdapter.registerAdapterDataObserver(mDataSetObserver);
        mAdapter.restoreState(savedInstanceState);

        mRecyclerView.setAdapter(mAdapter);

        // With a header layout, the header and the list are stacked in a vertical LinearLayout
        // that becomes the fragment's root view.
        if (getHeaderResource() > 0) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mHeaderView = inflater.inflate(getHeaderResource(), layout, false);
            layout.addView(mHeaderView);
            layout.addView(view);

            return layout;
        }

        return view;
    }

    /**
     * Subclasses return a layout id here; a value of zero or less means no header, and
     * getHeaderView then returns null.
     */
    protected int getHeaderResource() {
        return 0;
    }

    protected final View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fresh adapter, or one restored before any response arrived, loads page 1 with the
        // spinner showing; restored data only needs the UI refreshed.
        if (!mAdapter.mPopulatedData) {
            mRefreshLayout.showRefreshing();
            fetchData(1, mListener);

        } else {
            notifyUIChange();
        }
    }

    protected abstract PaginatedRecyclerAdapter<T> createAdapter();

    protected abstract void fetchData(int page, Response.Listener listener);

    /**
     * Manually force ui to update
     */
    protected abstract void notifyUIChange();

    /**
     * Responses that arrive after the activity is gone are dropped. notifyUIChange runs only while
     * the delegate reports page 1.
     */
    void onResponseReceived(Paginateable<T> paginateable) {

        if (getActivity() !=  null) { // Activity Not detached yet
            mAdapter.populate(paginateable);
            // A null response only clears the list, and the observer sees no insertion to hide
            // the spinner on.
            if (paginateable == null) {
                mRefreshLayout.hideRefreshing();
            }
            if (mPaginationHelper.getCurrentPage() == 1) {
                notifyUIChange();
            }
        }
    }

    @Override
    public void onDestroyView() {

        // Detaching the callback stops later scroll events from starting fetches into a destroyed
        // view.
        mPaginationHelper.detachCallback();

        // Unregister
        mAdapter.unregisterAdapterDataObserver(mDataSetObserver);

        // Release
        mRecyclerView.setAdapter(null);

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mPaginationHelper.saveState(outState);
        mAdapter.saveState(outState);
    }

    @Override
    public void onDetach() {
        mRecyclerView.removeOnScrollListener(mLoadMoreListener);
        super.onDetach();
    }

    /**
     * The adapter is only marked invalid here, so the old rows stay on screen until the page-1
     * response arrives, and populate clears them before adding the new page.
     */
    public void refresh() {
        mRefreshLayout.showRefreshing();
        mPaginationHelper.reset();
        mAdapter.invalidate();
        fetchData(1, mListener);
    }

    /**
     * The items list holds data rows, null entries for ad slots and, when shown, one null footer
     * as its last element; getItemCount counts all of them.
     */
    public static abstract class PaginatedRecyclerAdapter<T extends Parcelable> extends Adapter {

        private static final String STATE_TOTAL_PAGES = "STATE_TOTAL_PAGES";
        private static final String STATE_TOTAL_ITEMS = "STATE_TOTAL_ITEMS";
        private static final String STATE_CURRENT_ITEM_COUNT = "STATE_CURRENT_ITEM_COUNT";
        private static final String STATE_VALID = "STATE_VALID";
        private static final String STATE_POPULATE_DATA = "STATE_POPULATE_DATA";

        private static final String STATE_ITEMS = "STATE_ITEMS";

        private static final String STATE_HAS_FOOTER = "state:hasFooter";
        private static final String STATE_EXPECTED_AD_COUNT = "state:expectedAdCount";


        /**
         * Ad view types run from TYPE_AD, meaning no usable renderer, up to TYPE_AD plus the
         * renderer count. With two renderers, -127 picks the first and -126 the second.
         */
        private static final int TYPE_FOOTER = 0;
        private static final int TYPE_ITEM = 1;

        private static final int TYPE_AD = -128;

        private int mTotalPages;
        private int mTotalItems;
        private int mCurrentItemCount;

        protected ArrayList<T> items = new ArrayList<T>();
        /**
         * Viewable items keyed by their viewable id, kept in step with the list by addItems,
         * remove, clear and restoreState.
         */
        protected final ArrayMap<String, T> mViewables = new ArrayMap<>();

        /**
         * True if this adapter is still valid, false if {@link #invalidate()}
         * was called.
         */
        private boolean mValid = true;
        /**
         * Set by the first populate call and saved with the state, so onActivityCreated can tell
         * whether a load is still needed.
         */
        boolean mPopulatedData;

        private boolean mHasFooter;

        // Ad related
        int mExpectedAdCount;
        /**
         * Number of data rows between two ad slots; zero turns slot placement off.
         */
        int mAdInterval;

        NativeAdProvider mAdProvider;

        private boolean mAdsEnabled;

        /**
         * Stops once every placeholder has an ad. Otherwise it appends the provider's next ad and
         * refreshes its slot; with an interval of 3, ad 0 lands at position 3 and ad 1 at 3 + 4 *
         * 1 = 7.
         */
        private final NativeAdProvider.Callback mAdCallback = new NativeAdProvider.Callback() {
            @Override
            public void onLoadedAd() {
                if (mExpectedAdCount == mAds.size()) {
                    return;
                }

                int adIndex = mAds.size();
                mAds.add(mAdProvider.getAd());

                int index = mAdInterval + (mAdInterval + 1) * adIndex;

                notifyItemChanged(index);
            }
        };

        final List<NativeAdProvider.NativeAd> mAds = new ArrayList<>();
        private final List<AdRenderer> mAdRenderers = new ArrayList<>();

        /**
         * Must run before items are added for placeholders to be inserted, since addItems checks
         * mAdsEnabled, which is read once here from the provider.
         */
        public void setupAds(NativeAdProvider adProvider, int adInterval) {
            mAdProvider = adProvider;
            mAdInterval = adInterval;
            mAdsEnabled = adProvider.isEnabled();

            mAdProvider.setCallback(mAdCallback);
            mAdProvider.loadAds();
        }

        public void addAdRenderer(AdRenderer adRenderer) {
            mAdRenderers.add(adRenderer);
        }

        @Override
        public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ViewHolder holder;

            if(viewType == TYPE_FOOTER) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
                holder = new FooterViewHolder(view);

            } else if (viewType >= TYPE_AD && viewType <= (mAdRenderers.size() + TYPE_AD)) {

                // Maps the view type back to a renderer index; TYPE_AD itself gives -1 and gets an
                // empty View, and -126 gives renderer 1.
                int index = viewType - TYPE_AD - 1;

                if (index < 0 || index >=mAdRenderers.size()) {
                    holder = new AdViewHolder(new View(parent.getContext()));

                } else {
                    AdRenderer adRenderer = mAdRenderers.get(index);
                    holder = new AdViewHolder(adRenderer.createView(parent));
                }

            } else {
                holder = onCreateItemViewHolder(parent, viewType);
            }

            return holder;
        }

        @Override
        public final void onBindViewHolder(ViewHolder holder, int position) {

            int viewType = holder.getItemViewType();

            // The ad is looked up again by position, which may take a new one from the provider,
            // and an impression is recorded each time the row is bound.
            if (viewType >= TYPE_AD && viewType <= (mAdRenderers.size() + TYPE_AD)) {

                NativeAdProvider.NativeAd ad = getAd(position);

                if (ad != null) {
                    ad.recordImpression();

                    int index = viewType - TYPE_AD - 1;

                    if (index < 0 || index >=mAdRenderers.size()) {
                        // noop
                    } else {
                        AdRenderer adRenderer = mAdRenderers.get(index);
                        adRenderer.renderView(holder.itemView, ad);
                    }
                }

            } else if(holder.getItemViewType() != TYPE_FOOTER){
                // Footer rows need no binding; all other rows go to the subclass.
                onBindItemViewHolder(holder, position);
            }
        }

        protected abstract ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

        protected abstract void onBindItemViewHolder(ViewHolder holder, int position);

        @Override
        public final int getItemViewType(int position) {

            // The footer is always the last element while mHasFooter is set.
            if (mHasFooter && position == (items.size() - 1)) {
                return TYPE_FOOTER;

            } else if (mAdsEnabled && isAdPosition(position) && items.get(position) == null) {

                // Only a null placeholder at an ad position is treated as an ad. The first
                // renderer whose canHandle accepts the ad decides the type.
                NativeAdProvider.NativeAd ad = getAd(position);

                if (ad != null) {
                    for (int i = 0; i < mAdRenderers.size(); i++) {
                        AdRenderer adRenderer = mAdRenderers.get(i);
                        if (adRenderer.canHandle(ad)) {
                            return TYPE_AD + i + 1;
                        }
                    }
                }

                // No ad yet or no matching renderer: the row is an empty ad view until the slot is
                // refreshed.
                return TYPE_AD;

            } else {
                return TYPE_ITEM;
            }

        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * After invalidate the old rows are cleared first. A non-empty list appends the page
         * without touching the totals; an empty list takes the totals from the page; a null page
         * resets the totals and clears everything.
         */
        public void populate(Paginateable<T> paginateable) {

            mPopulatedData = true;

            if(!mValid) {
                clear();
                mValid = true;
            }

            if (getItemCount() > 0 && paginateable != null) {
                addItems(paginateable.getCurrentItems());

            } else {
                if(paginateable == null){
                    mTotalPages = 0;
                    mTotalItems = 0;
                    clear();

                } else {
                    mTotalPages = paginateable.getTotalPages();
                    mTotalItems = paginateable.getTotalItems();
                    addItems(paginateable.getCurrentItems());
                }
            }
        }

        public void addItems(T[] items) {
            // A null array is added as an empty list, which still notifies and removes the footer.
            addItems(items != null ? Arrays.asList(items) : new ArrayList<T>());
        }

        public int getTotalItems() {
            return mTotalItems;
        }

        public int getCurrentItemCount() {
            return mCurrentItemCount;
        }

        protected void invalidate() {
            mValid = false;
        }

        public void addItems(List<T> items) {
            // New rows go in above the footer; a list of 5 entries with a footer starts at 4.
            int startPosition = (this.items.size() - (mHasFooter ? 1 : 0));
            int offset = 0;
            // Counts data rows only; placeholders added below are not included.
            mCurrentItemCount += items.size();

            for (T item: items) {

                // Before each item, a null placeholder fills the slot if the next position is an
                // ad position. With an interval of 3 and an empty list, the items take 0, 1 and 2,
                // a placeholder takes 3 and the fourth item takes 4.
                if (mAdsEnabled && isAdPosition(startPosition + offset)) {
                    this.items.add((startPosition + offset), null);
                    mExpectedAdCount++;

                    offset++;
                }

                if (item instanceof Viewable) {
                    Viewable viewable = (Viewable) item;
                    mViewables.put(viewable.getViewableId(), item);
                }

                this.items.add((startPosition + offset), item);
                offset++;
            }

            // A single range covers the items and placeholders together, and then the footer row
            // is removed.
            notifyItemRangeInserted(startPosition, offset);
            hideFooter();
        }

        public T getItem(int position) {
            // Returns null for placeholders, the footer and positions past the end.
            return this.items != null && this.items.size() > position ? this.items.get(position) : null;
        }

        public T remove(T item) {
            if (item instanceof Viewable) {
                Viewable viewable = (Viewable) item;
                mViewables.remove(viewable.getViewableId());
            }

            // indexOf matches by equals and removes only the first match; the Viewable entry above
            // is dropped even when the item is not in the list.
            int index = items.indexOf(item);
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
                mCurrentItemCount--;

                // Each later ad slot has moved up one place. It goes back onto its own position,
                // behind the item that moved up into it; a slot left with no item after it goes.
                int end = items.size() - (mHasFooter ? 1 : 0);
                // With an interval of 3, removing the item at 0 shifts the placeholder from 3 to
                // 2; position 3 is an ad slot and items[2] is null, so 2 and 3 are swapped to put
                // it back at 3.
                for (int position = index + 1; mAdsEnabled && position <= end; position++) {
                    if (isAdPosition(position) && items.get(position - 1) == null) {
                        if (position == end) {
                            items.remove(position - 1);
                            notifyItemRemoved(position - 1);
                            mExpectedAdCount--;
                        } else {
                            Collections.swap(items, position - 1, position);
                            notifyItemMoved(position - 1, position);
                        }
                    }
                }
            }
            return item;
        }

        public boolean isEmpty() {
            // The footer alone counts as empty, but a list holding only a placeholder does not.
            return mHasFooter ? items.size() <= 1 : items.isEmpty();
        }

        /**
         * The list is saved as it stands, null placeholders and footer included; loaded ads, the
         * interval and the renderers are not part of the state.
         */
        protected void saveState(Bundle b) {
            if(b != null) {
                b.putInt(STATE_TOTAL_PAGES, mTotalPages);
                b.putInt(STATE_TOTAL_ITEMS, mTotalItems);
                b.putBoolean(STATE_VALID, mValid);
                b.putBoolean(STATE_POPULATE_DATA, mPopulatedData);
                b.putParcelableArrayList(STATE_ITEMS, items);

                b.putBoolean(STATE_HAS_FOOTER, mHasFooter);
                b.putInt(STATE_EXPECTED_AD_COUNT, mExpectedAdCount);
                b.putInt(STATE_CURRENT_ITEM_COUNT, mCurrentItemCount);
            }
        }

        protected void restoreState(Bundle b) {
            if(b != null) {
                mTotalPages = b.getInt(STATE_TOTAL_PAGES);
                mTotalItems = b.getInt(STATE_TOTAL_ITEMS);
                mValid = b.getBoolean(STATE_VALID);
                mPopulatedData = b.getBoolean(STATE_POPULATE_DATA);
                // The list is replaced by the saved one, and the Viewable map is rebuilt from it.
                this.items = b.getParcelableArrayList(STATE_ITEMS);

                mHasFooter = b.getBoolean(STATE_HAS_FOOTER);
                mExpectedAdCount = b.getInt(STATE_EXPECTED_AD_COUNT);
                mCurrentItemCount = b.getInt(STATE_CURRENT_ITEM_COUNT);

                mViewables.clear();

                for (T item: items) {
                    if (item instanceof Viewable) {
                        Viewable viewable = (Viewable) item;
                        mViewables.put(viewable.getViewableId(), item);
                    }
                }
            }
        }

        /**
         * Adds the footer's null row at the end, once at most, however many times it is called.
         */
        private void showFooter() {
            if (!mHasFooter) {
                mHasFooter = true;

                items.add(null);
                notifyItemInserted(items.size() - 1); // Null Index
            }
        }

        private void hideFooter() {
            if (mHasFooter) {
                mHasFooter = false;

                int footerPosition = items.size() - 1;

                items.remove(footerPosition);
                notifyItemRemoved(footerPosition);
            }
        }

        /**
         * Clears rows, counts and loaded ads but keeps the page and item totals; populate sets or
         * resets those itself.
         */
        private void clear() {
            int size = items.size();

            items.clear();
            mViewables.clear();

            mHasFooter = false;
            mCurrentItemCount = 0;
            mExpectedAdCount = 0;
            mAds.clear();

            notifyItemRangeRemoved(0, size);
        }

        private boolean isAdPosition(int position) {
            // Zero-based ad slots fall every interval + 1 positions; with an interval of 4 they
            // are 4, 9 and 14.
            return mAdInterval > 0 && ((position + 1) % (mAdInterval + 1) == 0);
        }

        private NativeAdProvider.NativeAd getAd(int position) {
            // Turns a slot position into an ad index; with an interval of 4, position 9 gives (9 -
            // 4) / 5 = 1.
            int adIndex = (position - mAdInterval) / (mAdInterval + 1);

            NativeAdProvider.NativeAd ad;

            // A cached ad is reused; otherwise the provider is asked, and a null answer is
            // returned without being cached.
            if (adIndex < mAds.size() && mAds.get(adIndex) != null) {
                ad = mAds.get(adIndex);

            } else {
                ad = mAdProvider.getAd();

                // The ad is kept at its own slot's index; slots not reached yet hold null.
                if (ad != null) {
                    while (mAds.size() <= adIndex) {
                        mAds.add(null);
                    }
                    mAds.set(adIndex, ad);
                }
            }

            return ad;
        }
    }

    /**
     * Holds the inflated loading layout used as the footer row.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Wraps either a renderer's view or an empty View for ad slots that have no renderer.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }
}
