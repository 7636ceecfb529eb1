/*
 * Looks up the thumbnail, name, address, beds-and-baths and price views of one card once, in the
 * constructor. Binding code can then set them through the public fields without searching the
 * layout again.
 */
package com.dormefen.android.apps.ui.listings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;

/**
 * Holder for a card_item_listing card in the similar-listings and recommendation carousels.
 */
public class SimilarPropertyViewHolder extends RecyclerView.ViewHolder {
    public final ImageView mThumbnail;
    public final TextView mName;
    public final TextView mAddress;
    public final TextView mBedsBaths;
    public final TextView mPrice;

    public SimilarPropertyViewHolder(View itemView) {
        super(itemView);
        // The casts assume these ids exist in the inflated card with these view types. A wrong
        // type throws ClassCastException when the holder is created, and a missing id leaves the
        // field null.
        mThumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        mName = (TextView) itemView.findViewById(R.id.name);
        mAddress = (TextView) itemView.findViewById(R.id.address);
        mBedsBaths = (TextView) itemView.findViewById(R.id.beds_baths);
        mPrice = (TextView) itemView.findViewById(R.id.price);
    }
}
