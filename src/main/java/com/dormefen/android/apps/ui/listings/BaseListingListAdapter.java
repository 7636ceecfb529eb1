/*
 * Binds search result items into the rows of a paginated RecyclerView. onCreateItemViewHolder
 * inflates the layout passed to the constructor and wraps it in a ViewHolder that looks up its
 * child views once. onBindItemViewHolder then fills those views from the item at that position.
 * Images load through the given AnimUtils: the item's first media content as the thumbnail, and
 * the agent photo only when the item asks for an agent profile. The class is abstract, so it is
 * used through a subclass that supplies its layout resource id.
 */
package com.dormefen.android.apps.ui.listings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.SearchResultItem;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.apps.widget.CheckedImageView;

public abstract class BaseListingListAdapter extends BaseRecyclerListFragment.PaginatedRecyclerAdapter<SearchResultItem> {
    private final LayoutInflater mInflater;
    private final AnimUtils mAnimUtils;
    private Context mContext;
    private final int mLayoutResId;

    public BaseListingListAdapter(Context context, AnimUtils animUtils, int layoutResId) {
        // The inflater is fetched from the context once and reused for every row that is created.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mAnimUtils = animUtils;
        mLayoutResId = layoutResId;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent lets the root's layout params apply, and attachToRoot is false
        // because the RecyclerView attaches the row itself.
        View view = mInflater.inflate(mLayoutResId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder listingHolder = (ViewHolder) holder;

        SearchResultItem item = getItem(position);
        // A one-element array holding null lets images[0] be read when the item has no media. For
        // example, with null or zero-length media, images stays [null] and fadeInImage receives
        // null content.
        IMediaContent[] images = new IMediaContent[1];
        if (item.getMediaContents() != null && item.getMediaContents().length > 0) {
            images = item.getMediaContents();
        }

        // The drawable is cleared first so a recycled row does not show the previous item's
        // thumbnail while the new one loads.
        listingHolder.ivThumb.setImageDrawable(null);
        mAnimUtils.fadeInImage(getContext(), listingHolder.ivThumb, images[0] != null ? images[0].getContent() : null);
        listingHolder.mTitle.setText(item.getTitle());
        listingHolder.mPropertyType.setText(item.getPropertyType());
        listingHolder.mAddress.setText(item.getAddress());
        listingHolder.mBedsBaths.setText(item.getBedsBaths());
        listingHolder.mPrice.setText(item.getSubtitle());
        listingHolder.mArea.setText(item.getSizeInfo());

        listingHolder.ivThumb.setCheckable(false);
        // Visibility is set both ways on every bind, because a recycled row keeps whatever state
        // its last item left.
        listingHolder.mAgentThumb.setVisibility(item.shouldShowAgentProfile() ? View.VISIBLE : View.GONE);

        if (item.shouldShowAgentProfile()) {
            // The photo loads only when the view is visible, using the no_images_agent drawable
            // and the list_item_agent_thumb_size dimension.
            mAnimUtils.fadeInRoundedImage(getContext(), listingHolder.mAgentThumb, item.getAgentPhotoUrl(),
                    R.drawable.no_images_agent, R.dimen.list_item_agent_thumb_size, false);
        }
    }

    /**
     * Holds the row's child views, found by id once per inflated row rather than on every bind.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {
        public CheckedImageView ivThumb;
        TextView mTitle;
        TextView mPropertyType;
        TextView mAddress;
        TextView mBedsBaths;
        TextView mPrice;
        TextView mArea;
        ImageView mAgentThumb;

        public ViewHolder(View itemView) {
            super(itemView);

            ivThumb = (CheckedImageView) itemView.findViewById(R.id.ivThumb);
            mTitle = (TextView) itemView.findViewById(R.id.listing_title);
            mPropertyType = (TextView) itemView.findViewById(R.id.listing_property_type);
            mAddress = (TextView) itemView.findViewById(R.id.listing_address);
            mBedsBaths = (TextView) itemView.findViewById(R.id.listing_beds_baths);
            mPrice = (TextView) itemView.findViewById(R.id.listing_price);
            mArea = (TextView) itemView.findViewById(R.id.listing_size);
            mAgentThumb = (ImageView) itemView.findViewById(R.id.listing_agent_thumb);
        }
    }

    /**
     * Returns the context stored at construction, which the bind step uses to load images.
     */
    protected Context getContext() {
        return mContext;
    }

}
