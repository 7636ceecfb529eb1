/*
 * Postal location of a developer project with coordinates, parcelled field by field and read
 * through ILocationInfo. getDisplayedAddress builds a one-line address from three parts: the full
 * address or, if that is empty, the first address line; the country name derived from countryCode;
 * and the postal code.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.util.StringUtils;

import java.util.Locale;

public class DeveloperLocation implements Parcelable, ILocationInfo {

    private Double latitude, longitude;
    private String address1;

    protected String districtText;
    private String districtCode;

    private String regionText;
    private String regionCode;

    protected String countryCode;
    private String postalCode;
    private String fullAddress;


    /**
     * Reads in the exact order writeToParcel writes. countryCode is neither written nor read, so
     * an instance rebuilt from a parcel has it null and shows no country name.
     */
    DeveloperLocation(Parcel in) {
        address1 = in.readString();
        districtCode = in.readString();
        districtText = in.readString();
        regionCode = in.readString();
        regionText = in.readString();
        postalCode = in.readString();
        // readValue pairs with writeValue so that a null Double survives the round trip. Longitude
        // comes before latitude on both sides.
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        fullAddress = in.readString();
    }

    @Override
    public String getDisplayedAddress() {
        // Example: fullAddress empty, address1 "1 Bay Rd", countryCode "fr" and postalCode "75001"
        // give the parts "1 Bay Rd", the display name for FR in the default locale ("France" in
        // English) and "75001", joined with StringUtils.join using " ". Uppercasing with
        // Locale.ROOT keeps the country code independent of the device language.
        String ret = StringUtils.join(" ", new String[] {
            !TextUtils.isEmpty(fullAddress) ? fullAddress : address1,
            !TextUtils.isEmpty(countryCode) ? new Locale("", countryCode.toUpperCase(Locale.ROOT)).getDisplayCountry() : "",
            postalCode
        });

        return ret;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public String getRegionCode() {
        return regionCode;
    }

    @Override
    public String getDistrictCode() {
        return districtCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address1);
        dest.writeString(districtCode);
        dest.writeString(districtText);
        dest.writeString(regionCode);
        dest.writeString(regionText);
        dest.writeString(postalCode);
        // Nullable coordinates go through writeValue so that readValue in the constructor can
        // restore null.
        dest.writeValue(longitude);
        dest.writeValue(latitude);
        dest.writeString(fullAddress);
    }

    public static final Creator<DeveloperLocation> CREATOR = new Creator<DeveloperLocation>() {

        @Override
        public DeveloperLocation createFromParcel(Parcel parcel) {
            return new DeveloperLocation(parcel);
        }

        @Override
        public DeveloperLocation[] newArray(int size) {
            return new DeveloperLocation[size];
        }

    };
}
