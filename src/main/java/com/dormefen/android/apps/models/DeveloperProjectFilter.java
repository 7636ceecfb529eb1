/*
 * A named filter value read through IDeveloperProjectFilter: a display name plus a code, which the
 * second constructor takes as a country code. It can be passed between components as a parcel.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeveloperProjectFilter implements IDeveloperProjectFilter {

    private String name;
    private String code;

    /**
     * Reads the name and then the code, matching writeToParcel. Swapping either side would swap
     * the two values in the rebuilt object.
     */
    public DeveloperProjectFilter(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
    }

    /**
     * The country code becomes the filter code that getFilterCode returns.
     */
    public DeveloperProjectFilter(String name, String countryCode) {
        this.name = name;
        this.code = countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.code);
    }

    public static final Creator<DeveloperProjectFilter> CREATOR = new Creator<DeveloperProjectFilter>() {
        @Override
        public DeveloperProjectFilter createFromParcel(Parcel parcel) {
            return new DeveloperProjectFilter(parcel);
        }

        @Override
        public DeveloperProjectFilter[] newArray(int size) {
            return new DeveloperProjectFilter[size];
        }
    };

    @Override
    public String getFilterName() {
        return this.name;
    }

    @Override
    public String getFilterCode() {
        return this.code;
    }
}
