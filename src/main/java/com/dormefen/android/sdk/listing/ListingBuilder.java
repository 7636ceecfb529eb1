/*
 * Collects every value of a new listing in flat package-private fields, which ListingImpl and its
 * nested part classes read directly when build() is called. Each public with* method stores its
 * arguments and returns this same instance, so calls chain in any order. A later call to the same
 * method overwrites the earlier values, and no argument is checked, so passing null simply clears
 * a value. Grouped methods set several fields at once, and any value never set reaches the part
 * objects as null.
 */
package com.dormefen.android.sdk.listing;

/**
 * This listing builder is responsible allowing the developer to assemble a listing. This class is
 * based off the builder pattern.
 */
public class ListingBuilder {

    // ************
    // Listing main body
    // ************
    String statusCode;
    /**
     * The thirteen main-body fields, from statusCode to event, are copied onto ListingImpl under
     * the same names, except coBroke, which is stored there as cobroke.
     */
    String actorId;

    String sourceCode;
    String typeCode;
    String leaseTermCode;
    String featureCode;

    String title;
    String description;
    String notes;
    /**
     * Kept as a String, not a Boolean, so whatever text withHasStream receives is sent as it is.
     */
    String hasStream;

    Integer externalId;
    Integer coBroke;
    Integer event;

    // ************
    // For nested Price
    // ************
    Float priceValue;
    /**
     * These three, together with priceValue, are set only as a group by withPrice; the type code
     * and text end up in a nested type object inside price, not beside the value.
     */
    String pricePeriodCode;
    String priceTypeCode;
    String priceTypeText;

    /**
     * Set on its own by withPriceValuation, but placed in the same price object as priceValue.
     */
    Float priceValuation;

    // ************
    // For nested Sizes
    // ************
    Integer bedrooms;
    Integer bathrooms;
    Integer extraRooms;

    /**
     * Area fields come in two independent sets: value and unit from the two-argument overloads,
     * and the X and Y pairs from the four-argument overloads.
     */
    Float floorAreaValue;
    String floorAreaUnit;
    Float landAreaValue;
    String landAreaUnit;

    /**
     * Calling withFloorArea(10f, "m") and then withFloorArea(2f, "m", 5f, "m") keeps all six floor
     * fields, because neither overload touches the other's fields.
     */
    Float floorXValue;
    String floorXUnit;
    Float floorYValue;
    String floorYUnit;
    Float landXValue;
    String landXUnit;
    Float landYValue;
    String landYUnit;

    // **************
    // For nested Agent
    // **************
    String agentId;

    /**
     * Every withAgent call replaces all five agent fields, so passing null for any of them clears
     * it.
     */
    String altPhone;
    String altAgent;
    String altMobile;
    String altEmail;

    // Following values are for nested Property
    Integer propId;
    /**
     * withPropId sets this and propId in one call, so an existing id and a temporary id can be
     * sent together or either left null.
     */
    Integer propTempId;
    String propName;
    String propTypeCode;
    String propTenureCode;
    Integer propTopYear;
    Integer propTotalUnits;
    Integer propFloors;
    /**
     * The array reference is stored as given, and PropertyImpl keeps that same array, so changes
     * to its elements before the body is built are sent.
     */
    String[] propAmenities;

    // Following values are for nested PropertyUnit
    String unitDescription;
    String unitFurnishingCode;
    String unitHdbTypeCode;
    Integer unitFloorPlanId;
    String unitFloorLevelCode;
    Integer unitFloorPosition;
    Integer unitTelephoneLines;
    Integer unitCornerUnit;
    String unitFacingCode;
    String unitOccupancyCode;
    /**
     * Set only as a pair by withUnitElectricty, which overwrites both, even when one argument is
     * null.
     */
    Integer unitESupply;
    Integer unitEPhase;
    Float unitCeilingHeight;
    Float unitFloorLoading;
    Integer unitParkingSpaces;
    /**
     * Parking fees and the maintenance fee are Strings rather than numbers, so any text format
     * passes through unchanged.
     */
    String unitParkingFees;
    String unitMaintenanceFee;
    Integer unitLiftCargo;
    Integer unitLiftPassenger;
    Float unitLiftCapacity;
    String unitCentralAC;
    String unitCentralACHours;
    String unitOwnerTypeCode;
    String unitSellerEthnic;
    String unitSellerResidency;
    /**
     * The two quota values are set only together, by withUnitQuota.
     */
    Integer unitQuotaEthnic;
    Integer unitQuotaSpr;

    // Following values are for nested Location
    Integer locId;
    /**
     * Longitude is declared before latitude, yet withLocLatLong takes latitude first;
     * withLocLatLong(10f, 20f) gives locLatitude 10 and locLongitude 20.
     */
    Float locLongitude;
    Float locLatitude;
    /**
     * The estate code is an Integer, unlike the String code fields around it.
     */
    Integer locHdbEstateCode;
    String locBlock;
    String locUnit;
    /**
     * withLocStreetAddress replaces the street id, the number and both name lines in one call.
     */
    Integer locStreetId;
    String locStreetNumber;
    String locStreetName1;
    String locStreetName2;
    /**
     * The postal, region, district and area codes are set only as one group of four, by
     * withLocCode.
     */
    String locPostalCode;
    String locRegionCode;
    String locDistrictCode;
    String locAreaCode;
    /**
     * Stored by reference, like the other array fields.
     */
    String[] locZoneIds;

    // Medias
    Integer mediaCover;
    /**
     * These two arrays are shared with Media, not copied; mediaCover is wrapped in its own Cover
     * object there.
     */
    Integer[] mediaExcluded;
    Integer[] mediaIncluded;

    /**
     * Starts with every field null; nothing has to be set before build().
     */
    public ListingBuilder() {

    }

    /**
     * Package-private, so only code in this package, such as
     * CreateListingRequestBuilder.buildRequest, turns the builder into a ListingImpl; each call
     * yields a new snapshot of the current values.
     */
    ListingImpl build() {
        return new ListingImpl(this);
    }

    public ListingBuilder withStatusCode(String statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public ListingBuilder withActorId(String actorId) {
        this.actorId = actorId;
        return this;
    }

    public ListingBuilder withSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
        return this;
    }

    public ListingBuilder withTypeCode(String typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    public ListingBuilder withLeaseTermCode(String leaseTermCode) {
        this.leaseTermCode = leaseTermCode;
        return this;
    }

    public ListingBuilder withFeatureCode(String featureCode) {
        this.featureCode = featureCode;
        return this;
    }

    public ListingBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public ListingBuilder withDescription(String description) {
        this.description = description;
        return this;
    }

    public ListingBuilder withNotes(String notes) {
        this.notes = notes;
        return this;
    }

    public ListingBuilder withHasStream(String hasStream) {
        this.hasStream = hasStream;
        return this;
    }

    public ListingBuilder withExternalId(Integer externalId) {
        this.externalId = externalId;
        return this;
    }

    public ListingBuilder withCoBroke(Integer coBroke) {
        this.coBroke = coBroke;
        return this;
    }

    public ListingBuilder withEvent(Integer event) {
        this.event = event;
        return this;
    }

    /**
     * Overwrites all four price fields at once, so a call meant to change only the period also
     * resets the value, the type code and the text to what is passed.
     */
    public ListingBuilder withPrice(Float value, String periodCode, String typeCode, String typeText) {
        this.priceValue = value;
        this.pricePeriodCode = periodCode;
        this.priceTypeCode = typeCode;
        this.priceTypeText = typeText;
        return this;
    }

    public ListingBuilder withPriceValuation(Float val) {
        this.priceValuation = val;
        return this;
    }

    public ListingBuilder withBedrooms(Integer bedrooms) {
        this.bedrooms = bedrooms;
        return this;
    }

    public ListingBuilder withBathrooms(Integer bathrooms) {
        this.bathrooms = bathrooms;
        return this;
    }

    public ListingBuilder withExtraRooms(Integer extraRooms) {
        this.extraRooms = extraRooms;
        return this;
    }

    /**
     * The two-argument form sets the total floor area and leaves the X and Y floor fields alone.
     */
    public ListingBuilder withFloorArea(Float value, String unit) {
        this.floorAreaValue = value;
        this.floorAreaUnit = unit;
        return this;
    }

    public ListingBuilder withLandArea(Float value, String unit) {
        this.landAreaValue = value;
        this.landAreaUnit = unit;
        return this;
    }

    /**
     * The four-argument form sets the X and Y dimensions, each with its own unit, and leaves
     * floorAreaValue and floorAreaUnit alone.
     */
    public ListingBuilder withFloorArea(Float xVal, String xUnit, Float yVal, String yUnit) {
        this.floorXValue = xVal;
        this.floorXUnit = xUnit;
        this.floorYValue = yVal;
        this.floorYUnit = yUnit;
        return this;
    }

    public ListingBuilder withLandArea(Float xVal, String xUnit, Float yVal, String yUnit) {
        this.landXValue = xVal;
        this.landXUnit = xUnit;
        this.landYValue = yVal;
        this.landYUnit = yUnit;
        return this;
    }

    public ListingBuilder withAgent(String id, String altPhone,
                                    String altAgent, String altMobile,
                                    String altEmail) {
        this.agentId = id;
        this.altPhone = altPhone;
        this.altAgent = altAgent;
        this.altMobile = altMobile;
        this.altEmail = altEmail;
        return this;
    }

    public ListingBuilder withPropId(Integer existingId, Integer tempId) {
        this.propId = existingId;
        this.propTempId = tempId;
        return this;
    }

    public ListingBuilder withPropName(String name) {
        this.propName = name;
        return this;
    }

    public ListingBuilder withPropTypeCode(String typeCode) {
        this.propTypeCode = typeCode;
        return this;
    }

    public ListingBuilder withPropTenureCode(String tenureCode) {
        this.propTenureCode = tenureCode;
        return this;
    }

    public ListingBuilder withPropTopYear(Integer year) {
        this.propTopYear = year;
        return this;
    }

    public ListingBuilder withPropTotalUnits(Integer units) {
        this.propTotalUnits = units;
        return this;
    }

    public ListingBuilder withPropFloors(Integer floors) {
        this.propFloors = floors;
        return this;
    }

    public ListingBuilder withPropAmenities(String[] amenities) {
        this.propAmenities = amenities;
        return this;
    }

    public ListingBuilder withUnitFurnishingCode(String code) {
        this.unitFurnishingCode = code;
        return this;
    }

    public ListingBuilder withUnitDescription(String description) {
        this.unitDescription = description;
        return this;
    }

    public ListingBuilder withUnitHdbTypeCode(String code) {
        this.unitHdbTypeCode = code;
        return this;
    }

    public ListingBuilder withUnitFloorPlanId(Integer id) {
        this.unitFloorPlanId = id;
        return this;
    }

    /**
     * Stores a String level code and an Integer position together.
     */
    public ListingBuilder withUnitFloor(String code, Integer position) {
        this.unitFloorLevelCode = code;
        this.unitFloorPosition = position;
        return this;
    }

    public ListingBuilder withUnitTelephoneLines(Integer lines) {
        this.unitTelephoneLines = lines;
        return this;
    }

    public ListingBuilder withUnitCornerUnit(Integer corner) {
        this.unitCornerUnit = corner;
        return this;
    }

    public ListingBuilder withUnitFacingCode(String code) {
        this.unitFacingCode = code;
        return this;
    }

    public ListingBuilder withUnitOccupancyCode(String code) {
        this.unitOccupancyCode = code;
        return this;
    }

    /**
     * withUnitElectricty(3, 1) stores 3 in unitESupply and 1 in unitEPhase.
     */
    public ListingBuilder withUnitElectricty(Integer supply, Integer phase) {
        this.unitESupply = supply;
        this.unitEPhase = phase;
        return this;
    }

    public ListingBuilder withUnitCeilingHeight(Float height) {
        this.unitCeilingHeight = height;
        return this;
    }

    public ListingBuilder withUnitFloorLoading(Float loading) {
        this.unitFloorLoading = loading;
        return this;
    }

    public ListingBuilder withUnitParking(Integer spaces, String fees) {
        this.unitParkingSpaces = spaces;
        this.unitParkingFees = fees;
        return this;
    }

    public ListingBuilder withUnitMaintenanceFee(String amount) {
        this.unitMaintenanceFee = amount;
        return this;
    }

    /**
     * The cargo and passenger counts are Integers while the capacity is a Float; all three are
     * replaced together.
     */
    public ListingBuilder withUnitLift(Integer cargo, Integer passengers, Float capacity) {
        this.unitLiftCargo = cargo;
        this.unitLiftPassenger = passengers;
        this.unitLiftCapacity = capacity;
        return this;
    }

    public ListingBuilder withUnitCentralAircon(String ac, String hours) {
        this.unitCentralAC = ac;
        this.unitCentralACHours = hours;
        return this;
    }

    public ListingBuilder withUnitOwnerTypeCode(String code) {
        this.unitOwnerTypeCode = code;
        return this;
    }

    public ListingBuilder withUnitSeller(String ethnic, String residency) {
        this.unitSellerEthnic = ethnic;
        this.unitSellerResidency = residency;
        return this;
    }

    public ListingBuilder withUnitQuota(Integer ethnic, Integer spr) {
        this.unitQuotaEthnic = ethnic;
        this.unitQuotaSpr = spr;
        return this;
    }

    public ListingBuilder withLocId(Integer locId) {
        this.locId = locId;
        return this;
    }

    /**
     * The second parameter is stored as the longitude.
     */
    public ListingBuilder withLocLatLong(Float lat, Float lang) {
        this.locLatitude = lat;
        this.locLongitude = lang;
        return this;
    }

    public ListingBuilder withHdbEstateCode(Integer code) {
        this.locHdbEstateCode = code;
        return this;
    }

    public ListingBuilder withLocBlockUnit(String block, String unit) {
        this.locBlock = block;
        this.locUnit = unit;
        return this;
    }

    public ListingBuilder withLocStreetAddress(Integer streetId,
                                               String streetNo,
                                               String street1, String street2) {
        this.locStreetId = streetId;
        this.locStreetNumber = streetNo;
        this.locStreetName1 = street1;
        this.locStreetName2 = street2;
        return this;
    }

    public ListingBuilder withLocCode(String postalCode, String regionCode,
                                      String districtCode, String areaCode) {
        this.locPostalCode = postalCode;
        this.locRegionCode = regionCode;
        this.locDistrictCode = districtCode;
        this.locAreaCode = areaCode;
        return this;
    }

    public ListingBuilder withLocZoneIds(String[] ids) {
        this.locZoneIds = ids;
        return this;
    }

    /**
     * Only the id is kept here; Media wraps it in a Cover object, so the request carries cover as
     * an object even when this method is never called.
     */
    public ListingBuilder withMediaCover(Integer cover) {
        this.mediaCover = cover;
        return this;
    }

    public ListingBuilder withMediaExcluded(Integer[] excluded) {
        this.mediaExcluded = excluded;
        return this;
    }

    public ListingBuilder withMediaIncluded(Integer[] included) {
        this.mediaIncluded = included;
        return this;
    }

}
