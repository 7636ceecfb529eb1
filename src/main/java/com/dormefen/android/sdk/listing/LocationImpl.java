/*
 * Holds the location part of a listing, copied from the loc* values of a ListingBuilder; the field
 * names here serve as the JSON keys of the nested location object.
 */
package com.dormefen.android.sdk.listing;

class LocationImpl {

    final Integer id;

    final Float longitude;

    final Float latitude;

    final Integer hdbEstateCode;

    final String block;

    final String unit;

    final Integer streetId;

    /**
     * The key is streetnumber in lower case, unlike streetName1 and streetName2, so it differs
     * from the builder's locStreetNumber.
     */
    final String streetnumber;

    final String streetName1;

    final String streetName2;

    final String postalCode;

    final String regionCode;

    final String districtCode;

    final String areaCode;

    /**
     * Holds the array passed to withLocZoneIds, not a copy, so changing that array before
     * serialization changes what is sent.
     */
    final String[] zoneIds;


    // Empty constructor for Gson
    LocationImpl() {
        this.id = null;
        this.longitude = null;
        this.latitude = null;
        this.hdbEstateCode = null;
        this.block = null;
        this.unit = null;
        this.streetId = null;
        this.streetnumber = null;
        this.streetName1 = null;
        this.streetName2 = null;
        this.postalCode = null;
        this.regionCode = null;
        this.districtCode = null;
        this.areaCode = null;
        this.zoneIds = null;
    }

    LocationImpl(ListingBuilder builder) {
        this.id = builder.locId;
        // withLocLatLong(lat, lang) stores its first argument as latitude and its second as
        // longitude.
        this.latitude = builder.locLatitude;
        this.longitude = builder.locLongitude;
        this.hdbEstateCode = builder.locHdbEstateCode;
        this.block = builder.locBlock;
        this.unit = builder.locUnit;
        this.streetId = builder.locStreetId;
        this.streetnumber = builder.locStreetNumber;
        this.streetName1 = builder.locStreetName1;
        this.streetName2 = builder.locStreetName2;
        this.postalCode = builder.locPostalCode;
        this.regionCode = builder.locRegionCode;
        this.districtCode = builder.locDistrictCode;
        this.areaCode = builder.locAreaCode;
        this.zoneIds = builder.locZoneIds;
    }

}
