/*
 * Groups string and number constants shared across the app: country codes, listing, price and
 * account type codes, recent section names, paging sizes and the keys for refine-search filter
 * values. It holds no state or logic; every value is a literal, so editing a value changes each
 * comparison or request that uses the constant.
 */
package com.eldelor.android.consumer.consumer;

public class GlobalConstants {
    /**
     * Country codes are two lowercase letters each.
     */
    public static final String COUNTRY_CODE_MALAYSIA = "my";
    public static final String COUNTRY_CODE_SINGAPORE = "sg";
    public static final String COUNTRY_CODE_INDONESIA = "id";
    public static final String COUNTRY_CODE_THAILAND = "th";

    /**
     * Sub-type code, kept apart from the listing type codes below.
     */
    public static final String LISTING_SUB_TYPE_OPT = "OPT";

    /**
     * Listing type codes are upper-case words, while the two group codes that follow are single
     * letters.
     */
    public static final String LISTING_TYPE_RENT = "RENT";
    public static final String LISTING_TYPE_SALE = "SALE";
    public static final String LISTING_TYPE_OPTION_TO_BUY = "OPTIONTOBUY";
    public static final String LISTING_TYPE_GROUP_CONDO = "N";
    public static final String LISTING_TYPE_GROUP_HDB = "H";

    /**
     * Price type codes are three upper-case letters each.
     */
    public static final String PRICE_TYPE_OFFER_NEGOTIABLE = "NEG";
    public static final String PRICE_TYPE_PRICE_ON_ASK = "POA";
    public static final String PRICE_TYPE_OFFER_IN_EXCESS = "OFF";
    public static final String PRICE_TYPE_GUIDED_PRICE = "GUI";
    public static final String PRICE_TYPE_PSF = "PSF";
    public static final String PRICE_TYPE_VIEW_TO_OFFER = "VTO";

    public static final String ACCOUNT_TYPE_AUCTION = "AUCTION";
    public static final String ACCOUNT_TYPE_CORPORATE = "CORPORATE";

    /**
     * Character limit of 22, named for a property name sent by SMS.
     */
    public static final int SMS_PROPERTY_NAME_MAX_LENGTH = 22;

    public static final String RECENT_SECTION_COMMERCIAL = "commercial";
    public static final String RECENT_SECTION_RESIDENTIAL = "residential";

    /**
     * Default page size of 15; map searches use their own limit of 30 below.
     */
    public static final int DEFAULT_ITEMS_PER_PAGE = 15;

    // Maps Property - default search limit
    public static final int MAP_DEFAULT_LIMIT = 30;

    // Refine Search parameters
    public static final String RD_AGENT_CATEGORY = "RD_AGENT_CATEGORY";

    /**
     * Each refine-search key equals its own constant name, so every key string here is distinct.
     */
    public static final String RD_DEVELOPER_TENURE = "RD_DEVELOPER_TENURE";
    public static final String RD_DEVELOPER_REGION_CODE = "RD_DEVELOPER_REGION_CODE";
    public static final String RD_DEVELOPER_COUNTRY_CODE = "RD_DEVELOPER_COUNTRY_CODE";
    public static final String RD_DEVELOPER_MIN_PRICE = "RD_DEVELOPER_MIN_PRICE";
    public static final String RD_DEVELOPER_PROPERTY_TYPE = "RD_DEVELOPER_PROPERTY_TYPE";
    public static final String RD_DEVELOPER_DISTRICT_CODE = "RD_DEVELOPER_DISTRICT_CODE";
    public static final String RD_DEVELOPER_TOP_YEAR = "RD_DEVELOPER_TOP_YEAR";

    /**
     * Four separate price-range keys, so each price basis keeps its own stored range.
     */
    public static final String RD_MIN_MAX_PRICE_PSM = "RD_MIN_MAX_PRICE_PSM";
    public static final String RD_MIN_MAX_PRICE_PSF = "RD_MIN_MAX_PRICE_PSF";
    public static final String RD_MIN_MAX_PRICE_RENT = "RD_MIN_MAX_PRICE_RENT";
    public static final String RD_MIN_MAX_PRICE_SALE = "RD_MIN_MAX_PRICE_SALE";

    public static final String RD_TENURE = "RD_TENURE";
    public static final String RD_PROPERTYTYPE_CODE = "RD_PROPERTYTYPE_CODE";
    public static final String RD_PROPERTYTYPE_GROUP = "RD_PROPERTYTYPE_GROUP";
    public static final String RD_FURNISHING = "RD_FURNISHING";
    public static final String RD_MIN_MAX_SIZE = "RD_MIN_MAX_SIZE";
    public static final String RD_BEDROOMS = "RD_BEDROOMS";

    /**
     * Keys with the RES suffix and the HDB keys form a set separate from the general keys above.
     */
    public static final String RD_PROPERTYTYPE_GROUP_RES = "RD_PROPERTYTYPE_GROUP_RES";
    public static final String RD_HDB_ESTATE = "RD_HDB_ESTATE";
    public static final String RD_HDB_ETHNICITY = "RD_HDB_ETHNICITY";
    public static final String RD_HDB_TYPE = "RD_HDB_TYPE";
    public static final String RD_LEASE_TERM = "RD_LEASE_TERM";

    /**
     * Keys ending in COMM repeat general filters such as tenure, size, lease term and furnishing,
     * so those filters keep separate values here.
     */
    public static final String RD_PROPERTYTYPE_GROUP_COMM = "RD_PROPERTYTYPE_GROUP_COMM";
    public static final String RD_TENURE_COMM = "RD_TENURE_COMM";
    public static final String RD_MIN_MAX_SIZE_COMM = "RD_MIN_MAX_SIZE_COMM";
    public static final String RD_LEASE_TERM_COMM = "RD_LEASE_TERM_COMM";
    public static final String RD_FURNISHING_COMM = "RD_FURNISHING_COMM";
    public static final String RD_MIN_MAX_SIZE_LAND = "RD_MIN_MAX_SIZE_LAND";

    // For pagination, pages start from 1
    public static final int FIRST_PAGE = 1;
}
