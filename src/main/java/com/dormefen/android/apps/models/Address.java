/*
 * Carries one property's address and location details between Android components by flattening
 * them into a Parcel and rebuilding them from one. writeToParcel emits the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * After construction the object is read-only through its getters.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {

    private String propertyId;
    private String	propertyName;
    private String	propertyTypeCode;
    private String	propertyTypeGroup;
    private String	estateCode;
    private String	developer;
    private String	streetname;
    private String	streetnumber;
    private String	postcode;
    private String	tenure;
    private double	longitude;
    private double	latitude;
    private String topYear;
    private String topMonth;
    private String districtCode;

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. Parcel reads are positional,
     * so this sequence must mirror writeToParcel exactly: ten strings, two doubles, then three
     * strings. Adding, removing or moving a read on only one side shifts every later value into
     * the wrong field.
     */
    public Address(final Parcel src) {
        propertyId = src.readString();
        propertyName = src.readString();
        propertyTypeCode = src.readString();
        propertyTypeGroup = src.readString();
        estateCode = src.readString();
        developer = src.readString();
        streetname = src.readString();
        streetnumber = src.readString();
        postcode = src.readString();
        tenure = src.readString();
        // Longitude is read before latitude, matching the write order; swapping only one side
        // would silently exchange the coordinates.
        longitude = src.readDouble();
        latitude = src.readDouble();
        topYear = src.readString();
        topMonth = src.readString();
        districtCode = src.readString();
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors; only strings and doubles are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(propertyId);
        dest.writeString(propertyName);
        dest.writeString(propertyTypeCode);
        dest.writeString(propertyTypeGroup);
        dest.writeString(estateCode);
        dest.writeString(developer);
        dest.writeString(streetname);
        dest.writeString(streetnumber);
        dest.writeString(postcode);
        dest.writeString(tenure);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(topYear);
        dest.writeString(topMonth);
        dest.writeString(districtCode);
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyTypeCode() {
        return propertyTypeCode;
    }

    public String getPropertyTypeGroup() {
        return propertyTypeGroup;
    }

    public String getEstateCode() {
        return estateCode;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getStreetname() {
        return streetname;
    }

    public String getStreetnumber() {
        return streetnumber;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getTenure() {
        return tenure;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getTopYear() {
        return topYear;
    }

    public String getTopMonth() {
        return topMonth;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    /**
     * Used by the Android framework to rebuild Address objects from parcels; newArray returns an
     * array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(final Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(final int size) {
            return new Address[size];
        }
    };
}
