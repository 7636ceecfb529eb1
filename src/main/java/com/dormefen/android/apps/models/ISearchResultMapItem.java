package com.dormefen.android.apps.models;

/**
 * A search result item that can be shown as a marker on a map.
 */
public interface ISearchResultMapItem extends IMapMarker, ImageProvider {
    ItemType getItemType();

    String getPropertyType();

    String getTitle();

    String getSubtitle();

    String getBedsBaths();

    String getSizeInfo();

    String getListingTypeCode();

    IMediaContent getHighQualityImage();

    /**
     * Separates listing markers from property markers within the same search results on a map.
     */
    public static enum ItemType {LISTING, PROPERTY}
}
