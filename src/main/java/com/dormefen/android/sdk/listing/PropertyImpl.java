/*
 * Holds the property part of a listing, copied field by field from the prop* values of a
 * ListingBuilder; the field names here are the JSON keys sent.
 */
package com.dormefen.android.sdk.listing;

class PropertyImpl {

    final Integer id;

    /**
     * Set together with id by withPropId(existingId, tempId), so passing null for either clears
     * that one.
     */
    final Integer temporaryId;

    final String name;

    final String typeCode;

    final String tenureCode;

    final Integer topYear;

    final Integer totalUnits;

    final Integer floors;

    /**
     * The same array as passed to withPropAmenities, not a copy.
     */
    final String[] amenities;

    // Empty constructor for Gson
    PropertyImpl() {
        this.id = null;
        this.temporaryId = null;
        this.name = null;
        this.typeCode = null;
        this.tenureCode = null;
        this.topYear = null;
        this.totalUnits = null;
        this.floors = null;
        this.amenities = null;
    }

    PropertyImpl(ListingBuilder builder) {
        this.id = builder.propId;
        this.temporaryId = builder.propTempId;
        this.name = builder.propName;
        this.typeCode = builder.propTypeCode;
        this.tenureCode = builder.propTenureCode;
        this.topYear = builder.propTopYear;
        this.totalUnits = builder.propTotalUnits;
        this.floors = builder.propFloors;
        this.amenities = builder.propAmenities;
    }

}
