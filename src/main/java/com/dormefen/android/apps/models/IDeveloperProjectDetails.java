/*
 * Full detail view of a developer project: location codes and coordinates, descriptive text,
 * prices, property facts and a web link. Through its parent interfaces it also provides contact
 * info, media, image counts and tracking.
 */
package com.dormefen.android.apps.models;

import android.content.Context;

public interface IDeveloperProjectDetails extends Contactable, ImageProvider, ImageSummaryProvider, Trackable {
    /**
     * Distinguishes overseas projects from new projects; getType reports which one applies.
     */
    public static enum DeveloperProjectType {
        Overseas,
        NewProject
    }

    String getCountry();

    String getCountryCode();

    String getRegionCode();

    String getDistrictCode();

    String getId();

    String getTitle();

    String getCoverImageUrl();

    String getDeveloperDisplayLogo();

    String getDisplayedAddress();

    String getDescription();

    String getPriceInText();

    String getBasicInfo(Context context, int nItem);

    IDeveloperProjectDetails.DeveloperProjectType getType();

    String getDevelopmentName();

    String getDeveloperName();

    String getDeveloperPropertyType();

    String getTopYear();

    String getPropertyTypeLabel();

    int getPSF();

    int getLandArea();

    String getKeyFeatures();

    String getNearbyAmenities();

    String getTenure();

    String getFacilities();

    String getDeveloperId();

    int getPropertyId();

    String getWebpageUrl();

    String getPrices();

    String getListingType(Context context);

    String getLastPostDate(Context context);

    /**
     * Coordinates are boxed Doubles, so an implementation can return null when a project has none.
     */
    Double getLatitude();

    Double getLongitude();
}
