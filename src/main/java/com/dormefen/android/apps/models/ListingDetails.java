/*
 * Holds the full detail record for a listing as package-private fields, so that code in this
 * package reads them directly without getters. The nested static classes mirror the record's
 * blocks (agent, agency, property, unit, media, sizes, prices, dates, urls) and are plain field
 * holders with no behaviour. Several types repeat ones in Listing but add fields, and
 * PropertyInfo.id is an Integer here where Listing stores a String.
 */
package com.dormefen.android.apps.models;

import java.util.Map;

public class ListingDetails {
    private static final String TAG = ListingDetails.class.getSimpleName();

    String id;
    private String accountTypeCode;
    private boolean isPropertySpecialistListing;
    int tier;
    private boolean isFeaturedListing;
    private boolean isPremiumAccount;
    private boolean isMobilePropertySpotlightListing;
    String localizedTitle;
    String localizedDescription;
    String leaseTermText;
    String typeCode;
    String typeText;
    /**
     * Private with no accessor, unlike the package-visible fields around it.
     */
    private UserInfo _user;
    Agent agent;
    Agency agency;
    PropertyInfo property;
    PropertyUnit propertyUnit;
    Location location;
    Media media;
    private boolean hasFloorplans;
    private String statusCode;
    private String featureCode;
    Sizes sizes;
    PricePerArea pricePerArea;
    /**
     * Links nest two levels: urls.listing.mobile and urls.listing.desktop.
     */
    ListingUrl urls;
    Dates dates;
    Price price;


    static class ListingUrl {
        Url listing;
    }

    static class Url {
        String mobile;
        String desktop;
    }


    static class UserInfo {
        boolean shortlisted;
    }

    static class Agent {
        String id;
        String name;
        String mobile;
        String licenseNumber;
    }

    static class Agency {
        String id;
        String name;
        String ceaLicenseNumber;
    }

    static class PropertyInfo {
        /**
         * Boxed so an absent id stays null, while temporaryId is a primitive and defaults to 0.
         */
        Integer id;
        int temporaryId;
        String typeCode;
        String typeGroup;
        String typeText;
        String topYear;
        String topMonth;
        String tenureCode;
        String tenureText;

        /**
         * Amenities and unit features share CodeDescription, each a code paired with its
         * description text.
         */
        CodeDescription[] amenities;
        String name;
        String developer;
    }

    static class PropertyUnit {
        String furnishingText;
        String description;
        String electricitySupply;
        CodeDescription[] features;
    }

    static class CodeDescription {
        String code;
        String description;
    }

    static class Dates {
        /**
         * Each Date keeps the date text and the unix value, both as strings, and timezone sits
         * beside them.
         */
        Date lastPosted;
        Date firstPosted;
        Date expiry;
        String timezone;
    }

    static class Date {
        String date;
        String unix;
    }

    static class Price {
        String value;
        String currency;
        String pretty;
        /**
         * Map form of per-area prices; the class-level pricePerArea holds the same idea as Size
         * arrays.
         */
        Map<String, String> pricePerArea;
        String valuation;
        String periodCode;
        PriceType type;
    }

    static class PriceType {
        String code;
        String text;
        String pretty;
    }

    static class Location {
        String postalCode;
        String fullAddress;
        Double longitude;
        Double latitude;
        String regionText;
        String districtCode;
        String districtText;
    }

    static class PricePerArea {
        Size[] landArea;
        Size[] floorArea;
    }

    static class Size {
        Double value;
        String unit;
        String text;
    }

    static class Sizes {
        Size bedrooms;
        Size bathrooms;
        AreaSize[] floorArea;
        AreaSize[] landArea;
    }

    static class AreaSize {
        String unit;
        String text;
    }

    /**
     * Besides image arrays for the listing, property, logos and floorplans, videos and virtual
     * tours are EmbedMedia holding embed markup in embed_html.
     */
    static class Media {
        String agent;
        String caption;
        String type;
        String url;
        ImageMedia cover;
        ImageMedia[] property;
        ImageMedia[] agentLogo;
        ImageMedia[] listing;
        ImageMedia[] agencyLogo;
        ImageMedia[] listingFloorplans;
        EmbedMedia[] listingVideos;
        EmbedMedia[] listingVirtualTours;
    }

    static class EmbedMedia {
        String caption;
        String embed_html;
    }

    static class ImageMedia {
        String caption;
        String V550;
        String V150;
        String V120;
    }
}
