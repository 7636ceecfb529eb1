/*
 * Binds search result items into list rows, showing a viewed marker, a shortlist heart and a
 * coloured sticker label. Shortlist state is read from an id list that callers push in through
 * setShortlistedListings, and heart taps are only forwarded to the shortlist listener, so the
 * heart changes only after new ids arrive. While the adapter is attached, a content observer on
 * listing views marks the matching item viewed and redraws the list. Observer registration checks
 * mEnableViewed at attach time and unregistration checks it again at detach time, so both read
 * whatever value it holds at that moment.
 */
package com.dormefen.android.apps.ui.listings;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.ListViewClickListener;
import com.dormefen.android.apps.util.Analytics;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.sqlite.ObroLioContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} used for displaying
 * {@link SearchResultItem} in a {@link RecyclerView}.
 */
public class SearchListAdapter extends BaseListingListAdapter {

    /**
     * Ids of shortlisted listings, matched against each item's id with contains on every bind;
     * setShortlistedListings replaces the reference rather than copying the list.
     */
    private List<String> mShortlistedListingIds = new ArrayList<String>();

    /**
     * May be null, in which case a heart tap sends no analytics and calls nothing.
     */
    final OnShortlistClickListener mShortlistListener;

    /**
     * Not null-checked: every row click calls it directly.
     */
    final ListViewClickListener<SearchResultItem> mListener;

    public SearchListAdapter(Context context,
            AnimUtils animUtils,
            ListViewClickListener<SearchResultItem> listener,
            OnShortlistClickListener shortlistListener) {
        super(context, animUtils, R.layout.list_item_search);
        this.mShortlistListener = shortlistListener;
        this.mListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mEnableViewed) {
            // Passing true for descendants means changes to URIs beneath the listing views URI
            // also reach the observer, which reads a listing id from such a URI.
            recyclerView.getContext().getContentResolver().registerContentObserver(
                    ObroLioContract.ListingViews.CONTENT_URI, true, mContentObserver);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mEnableViewed) {
            recyclerView.getContext().getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseListingListAdapter.ViewHolder vh = (BaseListingListAdapter.ViewHolder) super.onCreateItemViewHolder(parent,
                viewType);
        // Child views are cached as tags keyed by their own ids, so binding reads them back
        // without searching the row each time.
        vh.itemView.setTag(R.id.shortlist_button, vh.itemView.findViewById(R.id.shortlist_button));
        vh.itemView.setTag(R.id.sticker, vh.itemView.findViewById(R.id.sticker));
        vh.itemView.setTag(R.id.viewed_indicator, vh.itemView.findViewById(R.id.viewed_indicator));
        return vh;
    }

    @Override
    protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindItemViewHolder(holder, position);
        // The viewed marker needs both the item's viewed flag and tracking enabled; GONE removes
        // its space from the row.
        final SearchResultItem item = getItem(position);
        ((View) holder.itemView.getTag(R.id.viewed_indicator)).setVisibility(
                item.isViewed() && mEnableViewed ? View.VISIBLE : View.GONE);
        setupActionButton((ImageButton) holder.itemView.getTag(R.id.shortlist_button), item);
        // set sticker label
        CharSequence sticker = item.getSticker();
        TextView stickerTextView = (TextView) holder.itemView.getTag(R.id.sticker);
        stickerTextView.setText(sticker);
        // set color
        stickerTextView.setBackgroundColor(item.getStickerColor());
        // INVISIBLE rather than GONE keeps the sticker's space when there is no label, so rows
        // keep the same layout.
        stickerTextView.setVisibility(TextUtils.isEmpty(sticker) ? View.INVISIBLE : View.VISIBLE);
        // on item click
        holder.itemView.setOnClickListener(v -> mListener.onClick(v, item));
    }

    public void setShortlistedListings(List<String> ids) {
        this.mShortlistedListingIds = ids;
        // The redraw is skipped when isEmpty() reports true; the new ids are still stored and used
        // on the next bind.
        if (!isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public List<String> getShortlistedListings() {
        return this.mShortlistedListingIds;
    }

    private void setupActionButton(ImageButton actionButton, final SearchResultItem listing) {
        // Computed once per bind and captured by the click lambda, so a tap acts on the state
        // shown when the row was last bound.
        boolean isShortlisted = mShortlistedListingIds.contains(listing.getId());
        actionButton.setImageDrawable(ContextCompat.getDrawable(getContext(), isShortlisted ? R.drawable.heart_active
                : R.drawable.heart_inactive));
        actionButton.setContentDescription(
                getContext().getResources().getString(isShortlisted ? R.string.content_description_shortlist_shortlisted
                        : R.string.content_description_shortlist_normal)
                );
        actionButton.setOnClickListener((v) -> {
            if (mShortlistListener != null) {
                // Casts the context to GuruActivity for the trackable context; the event is unsave
                // when the item is already shortlisted and save otherwise, and it is sent before
                // the listener is called.
                Analytics.Builder.createInstance(listing)
                        .addAnalyticsEvent(((GuruActivity) getContext()).getTrackableContext(),
                                isShortlisted ? Analytics.Event.unsave : Analytics.Event.save)
                        .send(getContext());
                if (isShortlisted) {
                    mShortlistListener.onShortlistRemove(listing.getId());
                } else {
                    mShortlistListener.onShortlistAdd(listing.getId());
                }
            }
        });
    }

    /**
     * ContentObserver to watch the changes in listing_views and notify the list of data changes.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Yields null for a URI without a listing id, and then nothing changes.
            String listingId = ObroLioContract.ListingViews.getListingId(uri);
            if (listingId != null) {
                // mViewables is looked up by listing id; ids not present in the current items are
                // ignored.
                SearchResultItem item = (SearchResultItem) mViewables.get(listingId);
                if (item != null) {
                    item.setViewed(true);
                    notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Defaults to true, so viewed tracking is on unless turned off before attaching.
     */
    private boolean mEnableViewed = true;

    public void setEnableViewed(boolean enableViewed) {
        this.mEnableViewed = enableViewed;
    }
}
