/*
 * Holds a listing's size figures, copied from a ListingBuilder: room counts as Integer wrappers,
 * and floor or land measurements as a Float value plus a unit string. The inner classes are
 * non-static, so each wrapper keeps a reference to the SizesImpl that built it.
 */
package com.dormefen.android.sdk.listing;

class SizesImpl {

    final SizeImpl bedrooms;

    final SizeImpl bathrooms;

    final SizeImpl extrarooms;

    final SizeAreaImpl[] floorArea;

    final SizeAreaImpl[] landArea;

    final SizeAreaImpl floorX;

    final SizeAreaImpl floorY;

    final SizeAreaImpl landX;

    final SizeAreaImpl landY;

    /**
     * Leaves every field null, whereas the builder constructor always creates wrappers.
     */
    SizesImpl() {
        this.bedrooms = null;
        this.bathrooms = null;
        this.extrarooms = null;
        this.floorArea = null;
        this.landArea = null;
        this.floorX = null;
        this.floorY = null;
        this.landX = null;
        this.landY = null;
    }

    SizesImpl(ListingBuilder builder) {
        // A wrapper is created even when the builder value is null, so only its value field is
        // null.
        this.bedrooms = new SizeImpl(builder.bedrooms);
        this.bathrooms = new SizeImpl(builder.bathrooms);
        this.extrarooms = new SizeImpl(builder.extraRooms);
        // Floor and land area are one-element arrays holding the single builder measurement.
        this.floorArea = new SizeAreaImpl[]{new SizeAreaImpl(builder.floorAreaValue, builder.floorAreaUnit)};
        this.landArea = new SizeAreaImpl[]{new SizeAreaImpl(builder.landAreaValue, builder.landAreaUnit)};
        this.floorX = new SizeAreaImpl(builder.floorXValue, builder.floorXUnit);
        this.floorY = new SizeAreaImpl(builder.floorYValue, builder.floorYUnit);
        this.landX = new SizeAreaImpl(builder.landXValue, builder.landXUnit);
        this.landY = new SizeAreaImpl(builder.landYValue, builder.landYUnit);
    }

    class SizeImpl {

        final Integer value;

        SizeImpl(Integer value) {
            this.value = value;
        }

    }

    class SizeAreaImpl {

        final Float value;

        final String unit;

        SizeAreaImpl(Float v, String unit) {
            this.value = v;
            this.unit = unit;
        }
    }

}
