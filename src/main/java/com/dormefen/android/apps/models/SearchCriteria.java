/*
 * Holds the criteria of a property listing search: listing and property type, location codes,
 * min/max ranges, multi-choice selections and a geographic range, together with the display labels
 * shown for them. Criteria are built by the static factories or a deep link, then changed through
 * the on...Changed and set... methods, and sent between components as a Parcelable. trim drops
 * values for options that the filter configuration no longer offers for the current listing and
 * property type. Labels that are known only by code are filled in off the main thread by
 * FetchLabelTask, which broadcasts the updated object locally when it is done.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.service.DeveloperConstantsSyncService;
import com.dormefen.android.apps.ui.search.PGConfigSearchFilter;
import com.dormefen.android.apps.util.MapUtils;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SearchForm Model
 */
public class SearchCriteria extends BaseSearchCriteria implements Parcelable, Cloneable {
    /**
     * Joins the listing-type title and the property-type label, giving "<listing title> -
     * <property label>".
     */
    private static final String TITLE_FORMAT = "%s - %s";
    /**
     * Distance strings used by setAutoSuggestItem when a suggestion is a school or a location;
     * passed to setGeoSearchRange, which parses them with Double.valueOf.
     */
    private static final String DEFAULT_DISTANCE_KM = "2";
    private static final String DEFAULT_DISTANCE_MRT_KM = "1";

    /**
     * Whether the extended set of filters is shown; it is part of the key that trim uses to ask
     * for the option combination, and false also makes trim drop the free text.
     */
    private boolean mIsMoreOptions;
    /**
     * At most one of mCriteriaLocation and mAutoSuggestItem is set after setLocation, because
     * setLocation calls clearLocation first.
     */
    private SearchCriteriaLocation mCriteriaLocation;
    private AutoSuggestItem mAutoSuggestItem;
    /**
     * Keeps the distance exactly as it was given, next to the parsed double in distance, so
     * getDistance returns the caller's text rather than a reformatted number.
     */
    private String distanceStr = null;

    public enum ListingType {
        sale, rent, room, optionToBuy
    }

    /**
     * Each value selects one String[] field in getSelection and setSelection; tenure and
     * tenurecommercial share the tenure field, and the two lease-term values share lease_term.
     */
    public enum MultiChoiceCriteriaType {
        propertysubtype,
        hdbtype,
        tenure,
        tenurecommercial,
        furnishing,
        leasetermresidential,
        leasetermcommercial
    }

    /**
     * psf and psm read and write the same min/max price-per-area fields and the same psfLabel.
     */
    public enum MinMaxCriteriaType {
        price, size, landSize, psf, psm, constructed
    }

    /**
     * Options that PGConfigSearchFilter.getOptionCombination reports as offered; trim clears the
     * criteria of every option missing from that list.
     */
    public enum OptionType {
        propertysubtype,
        price,
        floorsize,
        floorsizecommercial,
        landsizecommercial,
        psf,
        psm,
        bedrooms,
        bathrooms,
        landsize,
        constructed,
        hdbtype,
        tenure,
        tenurecommercial,
        furnishing,
        leasetermresidential,
        leasetermcommercial,
        listedon
    }

    public enum GroupType {
        Residential,
        Commercial,
        All
    }

    /**
     * Display labels for the ranges; setMinMaxValue writes them and getMinMaxLabel and
     * getAlertDescription read them.
     */
    private String priceLabel;
    private String floorSizeLabel;
    private String landSizeLabel;
    private String psfLabel;
    private String constructedLabel;
    /**
     * Package-private so FetchLabelTask can fill them in when only the codes are known.
     */
    String propertyTypeLabel;
    String[] areaLabels;
    String[] districtLabels;
    String regionLabel;


    private SearchCriteria() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without doing the same on the other shifts every later read.
     */
    SearchCriteria(Parcel in) {
        listing_type = in.readString();
        listing_sub_type = in.readString();
        property_id = in.readString();
        property_type = in.readString();
        hdb_type = in.createStringArray();
        district_code = in.createStringArray();
        area_code = in.createStringArray();
        region_code = in.readString();
        agent_id = in.readString();
        interest = in.readString();

        // Numeric bounds travel as strings, with "" standing for null: for example minprice 500000
        // is written as "500000" and read back as Long 500000, while a null minprice is written as
        // "" and read back as null.
        String value = in.readString();
        minprice = TextUtils.isEmpty(value) ? null : Long.valueOf(Long.parseLong(value));
        value = in.readString();
        maxprice = TextUtils.isEmpty(value) ? null : Long.valueOf(Long.parseLong(value));
        value = in.readString();
        minPricePerArea = TextUtils.isEmpty(value) ? null : Long.valueOf(Long.parseLong(value));
        value = in.readString();
        maxPricePerArea = TextUtils.isEmpty(value) ? null : Long.valueOf(Long.parseLong(value));
        value = in.readString();
        minbed = TextUtils.isEmpty(value) ? null : Integer.valueOf(Integer.parseInt(value));
        value = in.readString();
        maxbed = TextUtils.isEmpty(value) ? null : Integer.valueOf(Integer.parseInt(value));
        value = in.readString();
        minbath = TextUtils.isEmpty(value) ? null : Integer.valueOf(Integer.parseInt(value));

        value = in.readString();
        minsize = TextUtils.isEmpty(value) ? null : Long.valueOf(Long.parseLong(value));
        value = in.readString();
        maxsize = TextUtils.isEmpty(value) ? null : Long.valueOf(Long.parseLong(value));

        value = in.readString();
        minsize_land = TextUtils.isEmpty(value) ? null : Long.valueOf(Long.parseLong(value));
        value = in.readString();
        maxsize_land = TextUtils.isEmpty(value) ? null : Long.valueOf(Long.parseLong(value));

        // The constructed-year bounds are plain strings, so they are copied without parsing.
        mintop = in.readString();
        maxtop = in.readString();

        furnishing = in.createStringArray();
        lease_term = in.createStringArray();
        tenure = in.createStringArray();
        tracker = in.readString();
        freetext = in.readString();
        property_type_code = in.createStringArray();

        // The boolean travels as an int: 1 for true, 0 for false.
        include_featured = in.readInt() > 0;

        // Each nested Parcelable is read with its own class loader so that its CREATOR can be
        // found.
        mAutoSuggestItem = in.readParcelable(AutoSuggestItem.class.getClassLoader());
        mCriteriaLocation = in.readParcelable(SearchCriteriaLocation.class.getClassLoader());

        hdb_estate = in.createStringArray();
        zone_ids = in.createStringArray();

        distanceStr = in.readString();
        market = in.readString();
        priceLabel = in.readString();
        floorSizeLabel = in.readString();
        landSizeLabel = in.readString();
        psfLabel = in.readString();
        constructedLabel = in.readString();
        propertyTypeLabel = in.readString();
        beds = in.createStringArrayList();
        baths = in.createStringArrayList();
        areaLabels = in.createStringArray();
        districtLabels = in.createStringArray();
        regionLabel = in.readString();
        similar_listing_id = in.readString();
        // readValue pairs with writeValue, which records null, so an absent geo range comes back
        // as null rather than 0.0.
        center_lat = (Double)in.readValue(Double.class.getClassLoader());
        center_long = (Double)in.readValue(Double.class.getClassLoader());
        distance = (Double)in.readValue(Double.class.getClassLoader());
    }

    /**
     * Copies each recognised query parameter that is present and non-empty into the criteria;
     * missing parameters leave the field null. A single district, area or sub-type value becomes a
     * one-element array. market is left null unless the link has one.
     */
    public static SearchCriteria fromDeepLink(Uri uri) {
        SearchCriteria searchCriteria = new SearchCriteria();

        // listingType
        String listingType = uri.getQueryParameter("listingType");
        if (!TextUtils.isEmpty(listingType)) {
            searchCriteria.listing_type = listingType;
        }

        // propertyType
        String propertyType = uri.getQueryParameter("propertyType");
        if (!TextUtils.isEmpty(propertyType)) {
            searchCriteria.property_type = propertyType;
        }

        // propertySubType
        String propertySubType = uri.getQueryParameter("propertySubType");
        if (!TextUtils.isEmpty(propertySubType)) {
            searchCriteria.property_type_code = new String[]{propertySubType };
        }

        // region
        String region = uri.getQueryParameter("region");
        if (!TextUtils.isEmpty(region)) {
            searchCriteria.region_code = region;
        }

        // district
        String district = uri.getQueryParameter("district");
        if (!TextUtils.isEmpty(district)) {
            searchCriteria.district_code = new String[]{district};
        }

        // areas
        String area = uri.getQueryParameter("area");
        if (!TextUtils.isEmpty(area)) {
            searchCriteria.area_code = new String[]{area};
        }

        // market
        String market = uri.getQueryParameter("market");
        if (!TextUtils.isEmpty(market)) {
            searchCriteria.market = market;
        }

        return searchCriteria;
    }

    /**
     * Starts from an empty criteria with market "all", so getPropertyTypeLabel falls through to
     * the any-type label while no property type is set.
     */
    public static SearchCriteria newInstance() {
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.market = "all";

        return searchCriteria;
    }

    public static SearchCriteria newResidential() {
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.property_type = "ALL_R";
        searchCriteria.market = "residential";
        searchCriteria.listing_type = "sale";

        return searchCriteria;
    }

    /**
     * The commercial default property type comes from a string resource, so this needs a Context;
     * the extended filters are switched on from the start.
     */
    public static SearchCriteria newCommercial(Context context) {
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.property_type = context.getString(R.string.SEARCHFILTER_DEFAULT_COMMERCIAL_TYPE);
        searchCriteria.market = "commercial";
        searchCriteria.listing_type = "sale";
        searchCriteria.setIsMoreOptions(true);

        return searchCriteria;
    }

    /**
     * Only the listing to compare against and the listing type are set; every other criterion
     * stays null.
     */
    public static SearchCriteria newSimilarListings(String similarListingId, String listingType) {
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.similar_listing_id = similarListingId;
        searchCriteria.listing_type = listingType;

        return searchCriteria;
    }
    public static final Creator<SearchCriteria> CREATOR = new Creator<SearchCriteria>() {
        @Override
        public SearchCriteria createFromParcel(Parcel in) {
            return new SearchCriteria(in);
        }

        @Override
        public SearchCriteria[] newArray(int size) {
            return new SearchCriteria[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the contract that the Parcel constructor reads back; keep both
     * in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(listing_type);
        dest.writeString(listing_sub_type);
        dest.writeString(property_id);
        dest.writeString(property_type);
        dest.writeStringArray(hdb_type);
        dest.writeStringArray(district_code);
        dest.writeStringArray(area_code);
        dest.writeString(region_code);
        dest.writeString(agent_id);
        dest.writeString(interest);
        // Null numeric bounds are written as "" because the reader turns an empty string back into
        // null.
        dest.writeString((minprice == null) ? "" : String.valueOf(minprice));
        dest.writeString((maxprice == null) ? "" : String.valueOf(maxprice));
        dest.writeString((minPricePerArea == null) ? "" : String.valueOf(minPricePerArea));
        dest.writeString((maxPricePerArea == null) ? "" : String.valueOf(maxPricePerArea));
        dest.writeString((minbed == null) ? "" : String.valueOf(minbed));
        dest.writeString((maxbed == null) ? "" : String.valueOf(maxbed));
        dest.writeString((minbath == null) ? "" : String.valueOf(minbath));
        dest.writeString((minsize == null) ? "" : String.valueOf(minsize));
        dest.writeString((maxsize == null) ? "" : String.valueOf(maxsize));
        dest.writeString((minsize_land == null) ? "" : String.valueOf(minsize_land));
        dest.writeString((maxsize_land == null) ? "" : String.valueOf(maxsize_land));
        dest.writeString(mintop);
        dest.writeString(maxtop);
        dest.writeStringArray(furnishing);
        dest.writeStringArray(lease_term);
        dest.writeStringArray(tenure);
        dest.writeString(tracker);
        dest.writeString(freetext);
        dest.writeStringArray(property_type_code);

        dest.writeInt(include_featured ? 1 : 0);

        dest.writeParcelable(mAutoSuggestItem, flags);
        dest.writeParcelable(mCriteriaLocation, flags);

        dest.writeStringArray(hdb_estate);
        dest.writeStringArray(zone_ids);

        dest.writeString(distanceStr);
        dest.writeString(market);
        dest.writeString(priceLabel);
        dest.writeString(floorSizeLabel);
        dest.writeString(landSizeLabel);
        dest.writeString(psfLabel);
        dest.writeString(constructedLabel);
        dest.writeString(propertyTypeLabel);
        dest.writeStringList(beds);
        dest.writeStringList(baths);
        dest.writeStringArray(areaLabels);
        dest.writeStringArray(districtLabels);
        dest.writeString(regionLabel);
        dest.writeString(similar_listing_id);
        dest.writeValue(center_lat);
        dest.writeValue(center_long);
        dest.writeValue(distance);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isMoreOptions() {
        return mIsMoreOptions;
    }

    public void setIsMoreOptions(boolean isMoreOptions) {
        this.mIsMoreOptions = isMoreOptions;
    }

    /**
     * A non-null bounds sets the centre of the box and the radius returned by MapUtils.getRadius
     * as the range; null clears all four geo fields, which is how clearLocation removes a range.
     */
    public void setGeoSearchRange(LatLngBounds latLngBounds) {
        if (latLngBounds != null) {
            setGeoSearchRange(latLngBounds.getCenter().latitude, latLngBounds.getCenter().longitude, String.valueOf(MapUtils.getRadius(latLngBounds)));
        } else {
            center_lat = null;
            center_long = null;
            distance = null;
            distanceStr = null;
        }
    }

    /**
     * With a null distance nothing changes, so any earlier range is kept. distance must otherwise
     * be a number that Double.valueOf accepts, or this throws NumberFormatException before the
     * centre fields are set.
     */
    public void setGeoSearchRange(double centerLat, double centerLong, String distance) {
        if (distance != null) {
            this.center_lat = centerLat;
            this.center_long = centerLong;
            this.distance = Double.valueOf(distance);
            this.distanceStr = distance;
        }
    }

    /**
     * A range counts only when the centre and the distance are all set; distanceStr is not
     * checked.
     */
    public boolean hasGeoSearchRange() {
        return this.center_lat != null && this.center_long != null && this.distance != null;
    }

    public String getDistance() {
        return distanceStr;
    }

    /**
     * distance must be a non-null numeric string, because Double.valueOf throws on null or on bad
     * text.
     */
    public void setDistance(String distance) {
        this.distance = Double.valueOf(distance);
        this.distanceStr = distance;
    }

    /**
     * Applies a new listing type while keeping the other criteria consistent with it. Each case
     * tests the current type before it calls setListingType, since the test must see the old
     * value; otherwise a switch from rent to sale would keep the rent prices.
     */
    public void onListingTypeChanged(ListingType type) {
        // With no listing type yet, any bedroom values are left over and are dropped.
        if (getListingType() == null) clearBeds();

        switch (type) {
            case sale:
                // Must run before setListingType: isRoomRental needs isForRent, which is true only
                // while the old "rent" value is still in place.
                resetBedroomsIfSwitchFromRoom();
                if (!isForSale()) {  // reset min max price if switch from non sale type
                    setMinPrice(null);
                    setMaxPrice(null);
                }
                setListingType("sale");
                setListingSubType(null);
                break;

            case rent:
                resetBedroomsIfSwitchFromRoom();
                if (isForSale()) { // reset min max price if switch from sale type
                    setMinPrice(null);
                    setMaxPrice(null);
                }
                setListingType("rent");
                setListingSubType(null);
                break;

            // A room rental is stored as "rent" with min and max bedrooms both -1; isRoomRental
            // relies on exactly this marker. Bathrooms are cleared for rooms.
            case room:
                if (isForSale()) // reset min max price if switch from sale type
                {
                    setMinPrice(null);
                    setMaxPrice(null);
                }
                setListingType("rent");
                setListingSubType(null);
                setMinBed(-1);
                setMaxBed(-1);
                clearBaths();
                break;

            // Option to buy is a sale with the sub-type "opt", which isOptionToBuy detects;
            // furnishing is cleared.
            case optionToBuy:
                if (!isForSale()) // reset min max price if switch from non sale type
                {
                    setMinPrice(null);
                    setMaxPrice(null);
                }
                setListingType("sale");
                setListingSubType("opt");
                setFurnishing(null);
                break;
        }
    }

    /**
     * Choosing a property group clears the sub-types chosen under the old group and stores the
     * given description, so getPropertyTypeLabel shows it without a lookup.
     */
    public void onPropertyGroupSelected(String valueKey, String valueDesc) {
        // reset property type
        setPropertyTypeCode(null);
        setPropertyType(valueKey);

        propertyTypeLabel = valueDesc;
    }

    /**
     * Returns the stored bounds as strings, with null for any bound that is not set; for example
     * minprice 300000 and no maxprice gives ("300000", null).
     */
    public Pair<String, String> getMinMaxValue(MinMaxCriteriaType minMaxCriteriaType) {
        Pair<String, String> minMax = null;
        switch (minMaxCriteriaType) {
            case price:
                minMax = new Pair<>(getMinPrice() != null ? String.valueOf(getMinPrice()) : null, getMaxPrice() != null ? String.valueOf(getMaxPrice()) : null);
                break;

            case size:
                minMax = new Pair<>(getMinSize() != null ? String.valueOf(getMinSize()) : null, getMaxSize() != null ? String.valueOf(getMaxSize()) : null);
                break;

            case landSize:
                minMax = new Pair<>(getMinSizeLand() != null ? String.valueOf(getMinSizeLand()) : null, getMaxSizeLand() != null ? String.valueOf(getMaxSizeLand()) : null);
                break;

            case psf:
            case psm:
                minMax = new Pair<>(getMinPricePerArea() != null ? String.valueOf(getMinPricePerArea()) : null, getMaxPricePerArea() != null ? String.valueOf(getMaxPricePerArea()) : null);
                break;

            case constructed:
                minMax = new Pair<>(getMinTop(), getMaxTop());
                break;
        }
        return minMax;
    }

    /**
     * Stores the keys of the chosen reference items as bounds and rebuilds the matching label
     * through ReferenceDataUtil.generateRange. minMax itself must not be null, but either side may
     * be.
     */
    public void setMinMaxValue(Context context, MinMaxCriteriaType type, Pair<ReferenceData, ReferenceData> minMax) {
        String min = minMax.first != null ? minMax.first.key : null;
        String max = minMax.second != null ? minMax.second.key : null;

        switch (type) {
            case price:
                // A side that is null or whose key StringUtils.isNumeric rejects becomes null,
                // meaning no bound on that side; for example the keys ("200000", null) set min
                // 200000 and leave max open.
                setMinPrice(StringUtils.isNumeric(min) ? Long.parseLong(min) : null);
                setMaxPrice(StringUtils.isNumeric(max) ? Long.parseLong(max) : null);
                priceLabel = ReferenceDataUtil.generateRange(context, minMax.first, minMax.second, null);
                break;

            case size:
                setMinSize(StringUtils.isNumeric(min) ? Long.parseLong(min) : null);
                setMaxSize(StringUtils.isNumeric(max) ? Long.parseLong(max) : null);
                floorSizeLabel = ReferenceDataUtil.generateRange(context, minMax.first, minMax.second, null);
                break;

            case landSize:
                setMinSizeLand(StringUtils.isNumeric(min) ? Long.parseLong(min) : null);
                setMaxSizeLand(StringUtils.isNumeric(max) ? Long.parseLong(max) : null);
                landSizeLabel = ReferenceDataUtil.generateRange(context, minMax.first, minMax.second, null);
                break;

            case psf:
            case psm:
                setMinPricePerArea(StringUtils.isNumeric(min) ? Long.parseLong(min) : null);
                setMaxPricePerArea(StringUtils.isNumeric(max) ? Long.parseLong(max) : null);
                psfLabel = ReferenceDataUtil.generateRange(context, minMax.first, minMax.second, null);
                break;

            // Constructed bounds are kept as raw key strings, with no numeric check.
            case constructed:
                setMinTop(min);
                setMaxTop(max);
                constructedLabel = ReferenceDataUtil.generateRange(context, minMax.first, minMax.second, "search_form_type_constructed");
                break;

        }
    }


    /**
     * Returns the label last built by setMinMaxValue, or the one restored from a parcel; it is
     * null if neither has set it.
     */
    public String getMinMaxLabel(MinMaxCriteriaType type) {
        String result;
        switch (type) {
            case price:
                result = priceLabel;
                break;
            case size:
                result = floorSizeLabel;
                break;
            case landSize:
                result = landSizeLabel;
                break;
            case psf:
            case psm:
                result = psfLabel;
                break;
            case constructed:
                result = constructedLabel;
                break;
            default:
                result = null;
        }
        return result;
    }


    /**
     * Returns a new HashSet each time, so changing it does not touch the criteria. A null field
     * gives an empty set, and duplicates in the array collapse.
     */
    public Set<String> getSelection(MultiChoiceCriteriaType criteriaType) {
        String[] result;
        switch (criteriaType) {
            case propertysubtype:
                result = property_type_code;
                break;
            case hdbtype:
                result = hdb_type;
                break;
            case tenure:
            case tenurecommercial:
                result = tenure;
                break;
            case furnishing:
                result = furnishing;
                break;
            case leasetermresidential:
            case leasetermcommercial:
                result = lease_term;
                break;
            default:
                result = new String[0];
        }

        if (result == null) {
            result = new String[0];
        }

        return new HashSet<>(Arrays.asList(result));
    }

    /**
     * selection must not be null; an empty set stores an empty array, not null. Values that share
     * a field (tenure and tenurecommercial, the two lease terms) overwrite each other.
     */
    public void setSelection(MultiChoiceCriteriaType criteriaType, Set<String> selection) {
        String[] selectionArray = selection.toArray(new String[selection.size()]);
        switch (criteriaType) {
            case propertysubtype:
                property_type_code = selectionArray;
                break;
            case hdbtype:
                hdb_type = selectionArray;
                break;
            case tenure:
            case tenurecommercial:
                tenure = selectionArray;
                break;
            case furnishing:
                furnishing = selectionArray;
                break;
            case leasetermresidential:
            case leasetermcommercial:
                lease_term = selectionArray;
                break;
        }
    }

    /**
     * Clears every criterion whose option is missing from the combination offered for the current
     * listing type, property type, more-options flag and room-rental state. This keeps hidden
     * filters from still limiting the search.
     */
    public void trim(Context context) {
        // The combination is worked out once, before any field is cleared, so clearing beds below
        // cannot change the room-rental state that was used to pick it.
        OptionType[] options = PGConfigSearchFilter.getOptionCombination(context, getListingType(), getPropertyType(), isMoreOptions(), isRoomRental());

        if (!isMoreOptions()) {
            setFreeText(null);
        }
        if (shouldResetSearchCriteria(OptionType.propertysubtype, options)) {
            setPropertyTypeCode(null);
        }

        if (shouldResetSearchCriteria(OptionType.price, options)) {
            setMinPrice(null);
            setMaxPrice(null);
        }

        // Residential and commercial floor size write the same fields, so they are cleared only
        // when neither option is offered; psf/psm, land size, tenure and lease term are handled
        // the same way.
        if (shouldResetSearchCriteria(OptionType.floorsize, options) && shouldResetSearchCriteria(OptionType.floorsizecommercial, options)) {
            setMinSize(null);
            setMaxSize(null);
        }

        if (shouldResetSearchCriteria(OptionType.psf, options) && shouldResetSearchCriteria(OptionType.psm, options)) {
            setMinPricePerArea(null);
            setMaxPricePerArea(null);
        }

        // Bedrooms are kept for room rentals because the -1 bounds are the room-rental marker, and
        // they are also kept when no listing type is set.
        if (!isRoomRental() && shouldResetSearchCriteria(OptionType.bedrooms, options) && !TextUtils.isEmpty(getListingType())) {
            clearBeds();
        }

        if (shouldResetSearchCriteria(OptionType.bathrooms, options) && !TextUtils.isEmpty(getListingType())) {
            clearBaths();
        }

        if (shouldResetSearchCriteria(OptionType.landsize, options) && shouldResetSearchCriteria(OptionType.landsizecommercial, options)) {
            setMinSizeLand(null);
            setMaxSizeLand(null);
        }

        if (shouldResetSearchCriteria(OptionType.constructed, options)) {
            setMinTop(null);
            setMaxTop(null);
        }

        if (shouldResetSearchCriteria(OptionType.hdbtype, options)) {
            setHdbType(null);
        }

        if (shouldResetSearchCriteria(OptionType.tenure, options) &&
                shouldResetSearchCriteria(OptionType.tenurecommercial, options)) {
            setTenure(null);
        }

        if (shouldResetSearchCriteria(OptionType.furnishing, options)) {
            setFurnishing(null);
        }

        if (shouldResetSearchCriteria(OptionType.leasetermresidential, options) &&
                shouldResetSearchCriteria(OptionType.leasetermcommercial, options)) {
            setLeaseTerm(null);
        }
    }

    public boolean isForRent() {
        return "rent".equalsIgnoreCase(listing_type);
    }

    /**
     * True only for rent with both bedroom bounds exactly -1; for example min -1 with max 3 is not
     * a room rental.
     */
    public boolean isRoomRental() {
        return isForRent() &&
                getMinBed() != null && getMinBed().equals(-1) &&
                getMaxBed() != null && getMaxBed().equals(-1);
    }

    /**
     * Any non-empty sub-type on a sale counts, not only "opt".
     */
    public boolean isOptionToBuy() {
        return !TextUtils.isEmpty(getListingSubType()) && "sale".equalsIgnoreCase(listing_type);
    }

    /**
     * Replaces the whole location: clearLocation first removes every code, label, suggestion and
     * geo range, then the item is applied by its runtime type. A null item, or an item of any
     * other type, leaves the criteria with no location.
     */
    public void setLocation(Context context, ISearchCriteriaLocation item) {
        clearLocation();

        if (item != null) {
            if (item instanceof SearchCriteriaLocation) {
                updateLocation((SearchCriteriaLocation) item);
            } else if (item instanceof AutoSuggestItem) {
                setAutoSuggestItem((AutoSuggestItem) item);
            }
        }
    }

    public SearchCriteriaLocation getCriteriaLocation() {
        return mCriteriaLocation;
    }

    public AutoSuggestItem getAutoSuggestItem() {
        return mAutoSuggestItem;
    }

    /**
     * True when a property, district, region, area or HDB estate is set; neighbourhood zones and a
     * geo range alone do not count.
     */
    public boolean isBoundToLocation() {
        return !TextUtils.isEmpty(property_id) ||
                !(district_code == null || district_code.length <= 0) ||
                !TextUtils.isEmpty(region_code) ||
                !(area_code == null || area_code.length <= 0) ||
                !(hdb_estate == null || hdb_estate.length <= 0);
    }

    /**
     * Builds three lines: listing type, property type label and price label.
     */
    public String getAlertDescription(Context context) {
        List<String> displayedCriteria = new ArrayList<String>();

        displayedCriteria.add(getAlertListingType(context));
        displayedCriteria.add(getPropertyTypeLabel(context));
        displayedCriteria.add(priceLabel);

        String delimiter = "\n";
        return StringUtils.join(delimiter, displayedCriteria);
    }

    /**
     * Option to buy is checked first because it is also a sale, and room rental before rent
     * because it is also a rent. Anything else, including no listing type, gets the for-sale
     * title.
     */
    public String getTitle(Context context) {
        int resId;
        if (isOptionToBuy()) {
            resId = R.string.ListingResults_OptionToBuy;
        } else if (isRoomRental()) {
            resId = R.string.ListingResults_RoomRental;
        } else if (isForRent()) {
            resId = R.string.ListingResults_ForRent;
        } else {
            resId = R.string.ListingResults_ForSale;
        }

        String propertyTypeString = getPropertyTypeLabel(context);
        if (!TextUtils.isEmpty(propertyTypeString)) {
            // Only when a property label exists is it appended; otherwise the title is the
            // listing-type text alone.
            return String.format(TITLE_FORMAT, context.getString(resId), propertyTypeString);
        } else {
            return context.getString(resId);
        }
    }

    /**
     * A stored label wins; next the market decides the any-residential or all-commercial text;
     * with no property type the all-types text is used. A property type with no label and another
     * market gives "" until FetchLabelTask fills propertyTypeLabel in.
     */
    public String getPropertyTypeLabel(Context context) {
        if (!TextUtils.isEmpty(propertyTypeLabel)) {
            return propertyTypeLabel;
        } else if ("residential".equalsIgnoreCase(market)) {
            return context.getString(R.string.SavedSearches_AnyResidential);
        } else if ("commercial".equalsIgnoreCase(market)) {
            return context.getString(R.string.SearchFilterPropertyType_AllCommercial);
        } else if (TextUtils.isEmpty(property_type)) {
            // no property type means any property type
            return context.getString(R.string.all_property_types);
        } else {
            return "";
        }
    }

    /**
     * The first source that is set wins: suggestion text, then the area labels, then the district
     * labels, then the region label, and "" if none is set.
     */
    public String getLocationLabel() {
        if (mAutoSuggestItem != null) {
            return mAutoSuggestItem.getDisplayText();
        } else if (areaLabels != null && areaLabels.length > 0) {
            final String delimiter = ", ";
            return StringUtils.join(delimiter, areaLabels);
        } else if (districtLabels != null && districtLabels.length > 0) {
            final String delimiter = ", ";
            return StringUtils.join(delimiter, districtLabels);
        } else if (!TextUtils.isEmpty(regionLabel)) {
            return regionLabel;
        } else {
            return "";
        }
    }

    /**
     * Joins the title, location and the price, size and land size labels with a bullet between
     * them; the labels may be null or empty.
     */
    public String toString(Context context) {
        String delimiter = " \u2022 "; // unicode bullet \u2022

        String[] segmentArray = new String[]{
                getTitle(context),
                getLocationLabel(),
                getMinMaxLabel(MinMaxCriteriaType.price),
                getMinMaxLabel(MinMaxCriteriaType.size),
                getMinMaxLabel(MinMaxCriteriaType.landSize)
        };


        return StringUtils.join(delimiter, segmentArray);
    }

    /**
     * Only the first code is checked: a non-empty array whose first entry is empty does not count
     * as having an area.
     */
    boolean hasArea() {
        return area_code != null && area_code.length > 0 && !TextUtils.isEmpty(area_code[0]);
    }

    boolean hasDistrict() {
        return district_code != null && district_code.length > 0 && !TextUtils.isEmpty(district_code[0]);
    }

    boolean hasRegion() {
        return !TextUtils.isEmpty(region_code);
    }

    /**
     * Copies the codes of a picked location and keeps each code's label at the same index, so
     * district_code[i] and districtLabels[i] stay in step; the same holds for areas.
     */
    private void updateLocation(SearchCriteriaLocation item) {
        mCriteriaLocation = item;

        region_code = item.getRegion();
        // Only the label of the first region is kept.
        regionLabel = item.getRegions().isEmpty() ? null : item.getRegions().valueAt(0);


        district_code = new String[item.getDistricts().size()];
        districtLabels = new String[district_code.length];
        for (int i = 0; i < item.getDistricts().size(); i++) {
            district_code[i] = item.getDistricts().keyAt(i);
            districtLabels[i] = item.getDistricts().valueAt(i);
        }
        // tracker holds the district codes joined by commas; for example the codes "a" and "b"
        // give "a,b".
        tracker = StringUtils.join(",", district_code);

        area_code = new String[item.getAreas().size()];
        areaLabels = new String[area_code.length];
        for (int i = 0; i < item.getAreas().size(); i++) {
            area_code[i] = item.getAreas().keyAt(i);
            areaLabels[i] = item.getAreas().valueAt(i);
        }
    }

    /**
     * Sets the criteria that match the kind of suggestion. Point-like kinds become a geo range
     * around the suggestion's coordinates, and only when both coordinates are present. Kinds that
     * name a place by id set the matching code. Because clearLocation runs first, only that kind's
     * fields end up set. item must not be null.
     */
    private void setAutoSuggestItem(AutoSuggestItem item) {
        mAutoSuggestItem = item;

        switch (item.getObjectType()) {
            case MRT_STATION:
            case TRANSPORTATION:
                // move to mrt station
                if (item.getLatitude() != null && item.getLongitude() != null) {
                    // Transport suggestions use the smaller distance "1"; schools and locations
                    // use "2".
                    setGeoSearchRange(item.getLatitude(), item.getLongitude(), DEFAULT_DISTANCE_MRT_KM);
                }
                break;
            case SCHOOL:
                // move to school
                if (item.getLatitude() != null && item.getLongitude() != null) {
                    setGeoSearchRange(item.getLatitude(), item.getLongitude(), DEFAULT_DISTANCE_KM);
                }
                break;
            case LOCATION:
                // move to location

                if (mAutoSuggestItem.getLongitude() != null && mAutoSuggestItem.getLatitude() != null) {
                    setGeoSearchRange(mAutoSuggestItem.getLatitude(), mAutoSuggestItem.getLongitude(), DEFAULT_DISTANCE_KM);
                }
                break;

            case REGION:
                region_code = item.getObjectId();
                break;

            case DISTRICT:
                district_code = new String[]{item.getObjectId()};
                tracker = item.getObjectId();
                break;

            case AREA:
                area_code = new String[]{item.getObjectId()};
                break;

            case HDB_ESTATE:
                hdb_estate = new String[]{item.getObjectId()};
                break;

            case NEIGHBOURHOOD:
                zone_ids = new String[] {item.getObjectId()};
                break;

            case PROPERTY:
                property_id = item.getObjectId();
                break;

            // These kinds carry several codes at once in getValues; districts are also joined into
            // tracker.
            case ANDROID_DISTRICTS:
                district_code = item.getValues();
                tracker = StringUtils.join(",", district_code);
                break;

            case ANDROID_HDB_ESTATES:
                hdb_estate = item.getValues();
                break;
        }
    }

    private void clearLocation() {
        mAutoSuggestItem = null;
        mCriteriaLocation = null;

        region_code = null;
        district_code = null;
        tracker = null;
        area_code = null;

        regionLabel = null;
        districtLabels = null;
        areaLabels = null;

        hdb_estate = null;
        zone_ids = null;
        property_id = null;

        // Passing null removes the centre, distance and distance string together.
        setGeoSearchRange(null);
    }

    /**
     * Must be called while the old listing type is still set, since isRoomRental needs isForRent.
     */
    private void resetBedroomsIfSwitchFromRoom() {
        if (isRoomRental()) clearBeds();
    }

    /**
     * Clears both the min/max bounds and the list of bedroom choices.
     */
    private void clearBeds() {
        setMinBed(null);
        setMaxBed(null);
        beds = null;
    }

    private void clearBaths() {
        setMinBathrooms(null);
        baths = null;
    }

    /**
     * Returns true when optionType is not in options, including when options is null, so a missing
     * combination clears every criterion that trim checks.
     */
    private boolean shouldResetSearchCriteria(OptionType optionType, OptionType[] options) {
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                if (optionType.equals(options[i])) return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * The order here differs from getTitle: room rental and option to buy come first, then sale
     * and rent, and "" is returned when neither matches.
     */
    private String getAlertListingType(Context context) {
        if (isRoomRental()) {
            return context.getString(R.string.ListingResults_RoomRental);
        } else if (isOptionToBuy()) {
            return context.getString(R.string.ListingResults_OptionToBuy);
        } else if (isForSale()) {
            return context.getString(R.string.ListingResults_ForSale);
        } else if (isForRent()) {
            return context.getString(R.string.ListingResults_ForRent);
        } else {
            return "";
        }
    }

    public String getSimilarListingId() {
        return similar_listing_id;
    }

    /**
     * Fills in the display labels that are missing for the codes a criteria has, working off the
     * main thread, then broadcasts the updated criteria locally under ACTION_LABEL_FETCHED with
     * the EXTRA_SEARCH_CRITERIA extra. The passed object is changed in place and is the same one
     * sent out.
     */
    public static class FetchLabelTask extends AsyncTask<SearchCriteria, Void, SearchCriteria> {
        public static final String ACTION_LABEL_FETCHED = FetchLabelTask.class.getName() + ".ACTION_LABEL_FETCHED";
        public static final String EXTRA_SEARCH_CRITERIA = FetchLabelTask.class.getName() + ".EXTRA_SEARCH_CRITERIA";

        /**
         * Held weakly so the task does not keep the Context alive; once the Context is gone, no
         * labels are looked up and nothing is broadcast.
         */
        private final WeakReference<Context> mContextRef;

        public FetchLabelTask(Context context) {
            mContextRef = new WeakReference<Context>(context);
        }

        @Override
        protected SearchCriteria doInBackground(SearchCriteria... params) {
            Context context = mContextRef.get();
            SearchCriteria searchCriteria = params[0];

            if (searchCriteria == null) {
                searchCriteria = null; // Do nothing
            } else if (context != null) {
                // Each label is looked up only when its code is present and the label is empty, so
                // labels that are already set are never overwritten.
                if (!TextUtils.isEmpty(searchCriteria.property_type) && TextUtils.isEmpty(searchCriteria.propertyTypeLabel)) {
                    searchCriteria.propertyTypeLabel = getPropertyTypeLabel(context, searchCriteria);
                }

                if (searchCriteria.hasArea() && (searchCriteria.areaLabels == null || searchCriteria.areaLabels.length == 0)) {
                    searchCriteria.areaLabels = getAreaLabels(context, searchCriteria);
                }

                if (searchCriteria.hasDistrict() && (searchCriteria.districtLabels == null || searchCriteria.districtLabels.length == 0)) {
                    searchCriteria.districtLabels = getDistrictLabels(context, searchCriteria);
                }

                if (searchCriteria.hasRegion() && TextUtils.isEmpty(searchCriteria.regionLabel)) {
                    searchCriteria.regionLabel = getRegionLabel(context, searchCriteria);
                }
            }
            return searchCriteria;
        }

        @Override
        protected void onPostExecute(SearchCriteria searchCriteria) {
            // The broadcast is sent even when the criteria was null, as long as the Context is
            // still alive.
            if (mContextRef.get() != null) {
                Intent intent = new Intent(ACTION_LABEL_FETCHED);
                intent.putExtra(EXTRA_SEARCH_CRITERIA, searchCriteria);
                LocalBroadcastManager.getInstance(mContextRef.get()).sendBroadcast(intent);
            }
        }

        private String getPropertyTypeLabel(Context context, SearchCriteria searchCriteria) {
            return ReferenceDataUtil.getValue(context, searchCriteria.property_type, "RD_PROPERTYTYPE_GROUP");
        }

        /**
         * Returns the region title as getValue gives it. When the title is empty, it also starts
         * DeveloperConstantsSyncService for the region table in the default language, so this run
         * returns no label and a later run may find one.
         */
        private String getRegionLabel(Context context, SearchCriteria searchCriteria) {
            String regionTitle = ReferenceDataUtil.getValue(context, searchCriteria.region_code, "RD_REGION_CODE");

            if (TextUtils.isEmpty(regionTitle)) {
                context.startService(DeveloperConstantsSyncService.createSyncIntent(
                        context,
                        "RD_REGION_CODE",
                        null,
                        UserPreferenceUtil.getDefaultLanguage(context)));
            }

            return regionTitle;
        }

        /**
         * Codes whose title is empty are skipped, so the result can be shorter than district_code
         * and lose its index match with the codes. A sync is started only when no district title
         * was found at all.
         */
        private String[] getDistrictLabels(Context context, SearchCriteria searchCriteria) {
            ArrayList<String> districtLabels = new ArrayList<>();
            for (String districtCode : searchCriteria.district_code) {
                String title = ReferenceDataUtil.getValue(context, districtCode, "RD_DISTRICT_CODE");
                if (!TextUtils.isEmpty(title)) {
                    districtLabels.add(title);
                }
            }

            if (districtLabels.isEmpty()) {
                context.startService(DeveloperConstantsSyncService.createSyncIntent(
                        context,
                        "RD_DISTRICT_CODE",
                        null,
                        UserPreferenceUtil.getDefaultLanguage(context)));
            }

            return districtLabels.toArray(new String[districtLabels.size()]);
        }

        /**
         * Works like the district lookup, but a sync is started only when no area title was found
         * and a district is set; the first district code goes to the sync intent.
         */
        private String[] getAreaLabels(Context context, SearchCriteria searchCriteria) {
            ArrayList<String> areaLabels = new ArrayList<>();
            for (String areaCode : searchCriteria.area_code) {
                String title = ReferenceDataUtil.getValue(context, areaCode, "RD_AREA_CODE");
                if (!TextUtils.isEmpty(title)) {
                    areaLabels.add(title);
                }
            }

            if (areaLabels.isEmpty() && searchCriteria.hasDistrict()) {
                context.startService(DeveloperConstantsSyncService.createSyncIntent(
                        context,
                        "RD_AREA_CODE",
                        searchCriteria.district_code[0],
                        UserPreferenceUtil.getDefaultLanguage(context)));
            }

            return areaLabels.toArray(new String[areaLabels.size()]);
        }

    }
}
