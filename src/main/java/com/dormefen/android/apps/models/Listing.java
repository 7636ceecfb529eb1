/*
 * Models one listing as a read-only record whose fields are filled from outside, since no
 * constructor sets them and only the property id has a setter. Most getters flatten nested blocks
 * (property, agent, price, user) into single values and return null or false when a block is
 * absent, so callers need not null-check the nesting. The title and the location's address are
 * stored HTML-escaped. Each is returned through StringUtils.unescapeHtml, paired with a StringRef
 * field that the owning object holds for its whole life. The nested classes mirror the record's
 * sub-blocks, and only some of them are exposed.
 */
package com.dormefen.android.apps.models;

import android.text.TextUtils;

import com.dormefen.android.apps.util.StringUtils;

import java.util.Map;

/**
 * POJO class to get listing information
 */
public class Listing {
    private String id;
    private Agent agent;
    private Location location;
    private Sizes sizes;
    private Price price;
    private String localizedTitle;
    /**
     * One StringRef per Listing, final so the same instance is always handed to unescapeHtml
     * together with localizedTitle.
     */
    private final StringUtils.StringRef unescapedTitle = new StringUtils.StringRef();
    /**
     * Optional per-user block; isShortlisted reads it and falls back to false when it is missing.
     */
    private UserInfo _user;
    private String typeCode;
    private int tier;
    private boolean showAgentProfile;
    private Media media;
    private PricePerArea pricePerArea;
    private boolean isTransactorListing;
    private boolean isPropertySpecialistListing;
    /**
     * Compared case-insensitively by the isAccountType methods; null or empty matches neither
     * type.
     */
    private String accountTypeCode;
    private boolean hasFloorplans;
    private boolean isFeaturedListing;
    private PropertyInfo property;

    public String getTitle() {
        return StringUtils.unescapeHtml(localizedTitle, unescapedTitle);
    }

    public String getId() {
        return id;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public int getTier() {
        return tier;
    }

    public boolean shouldShowAgentProfile() {
        return showAgentProfile;
    }

    public Media getMedia() {
        return media;
    }

    /**
     * Returns null both when the property block is missing and when it carries no type code.
     */
    public String getPropertyTypeCode() {
        return null != property ? property.typeCode : null;
    }

    public String getPropertyId() {
        // Null when there is no property block or the property has no id (a landed house).
        return null != property && property.id != null ? String.valueOf(property.id) : null;
    }

    /**
     * Creates an empty PropertyInfo on first use, so after this call getPropertyTypeCode,
     * getTenureText and getTopYear still return null from that new block. Passing null keeps
     * getPropertyId returning null.
     */
    public void setPropertyId(String id) {
        if (property == null) {
            property = new PropertyInfo();
        }
        property.id = id;
    }

    public Sizes getSizes() {
        return sizes;
    }

    public Price getPrice() {
        return price;
    }

    /**
     * Reads Price.pretty directly, which is package-visible for this purpose; null when there is
     * no price block.
     */
    public String getPrettyPrice() {
        return null != price ? price.pretty : null;
    }

    public Location getLocation() {
        return location;
    }

    public String getTenureText() {
        return property == null ? null : property.tenureText;
    }

    public String getTopYear() {
        return property == null ? null : property.topYear;
    }

    public PricePerArea getPricePerArea() {
        return pricePerArea;
    }

    /**
     * Answers straight from isTransactorListing, so the report flag and the transactor flag are
     * the same value.
     */
    public boolean hasFreePropertyReport() {
        return isTransactorListing;
    }

    public boolean isAccountTypeCorporate() {
        // Null or empty codes give false. Otherwise "corporate" or "Corporate" both give true,
        // because the comparison ignores case.
        if (TextUtils.isEmpty(accountTypeCode)) {
            return false;
        }
        return "CORPORATE".equalsIgnoreCase(accountTypeCode);
    }

    /**
     * Same rule as isAccountTypeCorporate, matched against "AUCTION".
     */
    public boolean isAccountTypeAuction() {
        if (TextUtils.isEmpty(accountTypeCode)) {
            return false;
        }
        return "AUCTION".equalsIgnoreCase(accountTypeCode);
    }

    public boolean isPropertySpecialistListing() {
        return isPropertySpecialistListing;
    }

    public boolean isWithFloorPlans() {
        return hasFloorplans;
    }

    public boolean isShortlisted() {
        return _user != null ? _user.shortlisted : false;
    }

    public boolean isFeaturedListing() {
        return isFeaturedListing;
    }

    public String getAgentId() {
        return agent == null ? null : agent.id;
    }

    public String getAgentName() {
        return agent == null ? null : agent.name;
    }

    /**
     * Listing reads only id, typeCode, topYear and tenureText, which are package-visible. The
     * private fields have no accessor.
     */
    private static class PropertyInfo {
        String id;
        private int temporaryId;
        String typeCode;
        private String typeGroup;
        private String typeText;
        String topYear;
        private String topMonth;
        private String tenureCode;
        String tenureText;
    }

    public static class Size {
        /**
         * Boxed Double, so a missing value stays null instead of 0.0; callers must check before
         * unboxing.
         */
        private Double value;
        private String unit;
        private String text;

        public Double getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }

        public String getText() {
            return text;
        }
    }

    public static class AreaSize {
        private String unit;
        private String text;

        public String getUnit() {
            return unit;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Any of these may be null when the record has no such size; the area blocks are arrays of
     * unit/text pairs.
     */
    public static class Sizes {
        private Size bathrooms;
        private Size bedrooms;
        private AreaSize[] floorArea;
        private AreaSize[] landArea;

        public Size getBathrooms() {
            return bathrooms;
        }

        public Size getBedrooms() {
            return bedrooms;
        }

        public AreaSize[] getFloorArea() {
            return floorArea;
        }

        public AreaSize[] getLandArea() {
            return landArea;
        }
    }

    public static class PriceType {
        private String code;
        private String text;
        private String pretty;

        public String getPretty() {
            return pretty;
        }
    }

    public static class Price {
        private PriceType type;
        /**
         * Package-visible so Listing.getPrettyPrice can read it without a getter.
         */
        String pretty;
        private String valuation;
        private String value;
        private String periodCode;
        private String currency;
        /**
         * Keyed strings; kept apart from the PricePerArea block that Listing exposes through
         * getPricePerArea.
         */
        private Map<String, String> pricePerArea;

        public Map<String, String> getPricePerArea() {
            return pricePerArea;
        }

        public String getValue() {
            return value;
        }

        public PriceType getType() {
            return type;
        }
    }

    public static class Location {
        /**
         * Held per Location so getFullAddress always passes the same reference along with
         * fullAddress.
         */
        private final StringUtils.StringRef unescapedAddress = new StringUtils.StringRef();
        private String postalCode;
        private String fullAddress; // html encoded
        private Double longitude;
        private Double latitude;

        public String getFullAddress() {
            return StringUtils.unescapeHtml(fullAddress, unescapedAddress);
        }

        public Double getLongitude() {
            return longitude;
        }

        public Double getLatitude() {
            return latitude;
        }
    }

    /**
     * Only id and name are read, through getAgentId and getAgentName.
     */
    private static class Agent {
        String id;
        String name;
        private String mobile;
    }

    private static class Agency {
        private String id;
        private String name;
        private String ceaLicenseNumber;
    }

    private static class Date {
        private String date;
        private String unix;
    }

    private static class Dates {
        private Date lastPosted;
        private Date firstPosted;
        private Date expiry;
        private String timezone;
    }

    private static class UserInfo {
        boolean shortlisted;
    }

    public static class ImageMedia {
        private String V120;
        private String V150;
        private String V550;

        public String getV150() {
            return V150;
        }

        public String getV120() {
            return V120;
        }

        public String getV550() {
            return V550;
        }
    }

    /**
     * getAgentPhoto returns the plain agent string; the other images are ImageMedia, alone or in
     * arrays that may be null.
     */
    public static class Media {
        private String agent;
        private ImageMedia cover;
        private ImageMedia[] property;
        private ImageMedia[] listing;

        public String getAgentPhoto() {
            return agent;
        }

        public ImageMedia getCoverImage() {
            return cover;
        }

        public ImageMedia[] getPropertyImages() {
            return property;
        }

        public ImageMedia[] getListingImages() {
            return listing;
        }
    }

    /**
     * Arrays of Size, so each entry's value may be null like any Size.
     */
    public static class PricePerArea {
        private Size[] landArea;
        private Size[] floorArea;

        public Size[] getLandArea() {
            return landArea;
        }

        public Size[] getFloorArea() {
            return floorArea;
        }
    }
}
