package com.dormefen.android.apps.models;

/**
 * Locations are objects for specific places, such as the address
 * of a listing, together with their latitude/longitude info.
 */
public interface ILocationInfo {
    String getDisplayedAddress();

    /**
     * Boxed, so a place without coordinates returns null rather than 0.
     */
    Double getLatitude();

    Double getLongitude();

    String getRegionCode();

    String getDistrictCode();
}
