/*
 * Adapts a SearchResultItem into a map and list item. The constructor copies the cover image, id,
 * coordinates and a sale flag out of the item once, while the title, property type and listing
 * type code are read from the wrapped item on every call. The subtitle comes only from setCount,
 * which needs a Context and must run before getSubtitle returns anything other than null. Many of
 * the tracking and display getters return fixed nulls, false, an empty array or constants instead
 * of item data.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;

import com.dormefen.android.apps.R;

/**
 * A data model represent property search result i.e. count
 * This serve the purpose of showing property search via map and list view
 * 
 */
public class SearchResultProperty implements ISearchResultMapItem {
    /**
     * Compared case-sensitively with the item's listing type code; any other code, lower-case
     * "sale" included, counts as rent.
     */
    private static final String LISTING_TYPE_SALE = "SALE";

    /**
     * Kept so title, property type and listing type code always reflect the wrapped item rather
     * than a copy taken at construction.
     */
    private final SearchResultItem item;

    private final IMediaContent secureCoverImage;
    private final String id;
    private final Double latitude;
    private final Double longitude;

    private final boolean isForSale;

    /**
     * Stays null until setCount runs, so getSubtitle returns null for an item whose count was
     * never set.
     */
    private String countText;

    private int count;

    public SearchResultProperty(SearchResultItem listingItem) {
        // Rejected up front because every field below is read from the item and would otherwise
        // fail with a NullPointerException mid-construction.
        if (listingItem == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        this.item = listingItem;
        this.secureCoverImage = listingItem.getPropertyCoverImage();
        this.id = listingItem.getPropertyId();
        this.latitude = listingItem.getLatitude();
        this.longitude = listingItem.getLongitude();
        // Calling equals on the constant means a null listing type code yields false instead of
        // throwing.
        this.isForSale = LISTING_TYPE_SALE.equals(listingItem.getListingTypeCode());
    }

    public int getCount() {
        return count;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.PROPERTY;
    }

    @Override
    public String getTitle() {
        return item.getTitle();
    }

    @Override
    public String getPropertyType() {
        return item.getPropertyType();
    }

    @Override
    public String getBedsBaths() {
        return null;
    }
    
    @Override
    public String getSizeInfo() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return countText;
    }

    @Override
    public IMediaContent[] getMediaContents() {
        // A new empty array on each call, so callers can iterate it without a null check.
        return new IMediaContent[] {};
    }

    @Override
    public IMediaContent getHighQualityImage() {
        return secureCoverImage;
    }

    @Override
    public String getListingTypeCode() {
        return item.getListingTypeCode();
    }

    @Override
    public String getTrackedObjectId() {
        return id;
    }

    @Override
    public String getTrackedOwnerId() {
        return null;
    }

    @Override
    public InsightTrackedType getInsightTrackedType() {
        return null;
    }

    @Override
    public String getTrackedObjectName() {
        return null;
    }

    @Override
    public ObjectType getTrackedObjectType() {
        return Trackable.ObjectType.property;
    }

    @Override
    public String getTrackedOwnerName() {
        return null;
    }

    @Override
    public OwnerType getTrackedOwnerType() {
        return Trackable.OwnerType.none;
    }

    @Override
    public String getId() {
        return id;
    }
    
    @Override
    public String getMarkerTitle() {
        return null;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public boolean isFavourite() {
        return false;
    }

    public void setCount(Context context, int count) {
        this.count = count;
        
        // count is passed twice, once to choose the plural form and once as the format argument,
        // so a count of 1 and a count of 5 can pick different phrases from the sale or rent
        // resource, each with its number filled in.
        this.countText = context.getResources().getQuantityString(
                isForSale ? R.plurals.property_listing_count_info_sale : R.plurals.property_listing_count_info_rent,
                        count,
                        count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
