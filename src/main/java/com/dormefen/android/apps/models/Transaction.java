/*
 * Carries one transaction record as strings and moves it across a Parcel. The Parcel constructor
 * and writeToParcel handle all sixteen fields in one shared order, which differs from the
 * declaration order. getShortContractDate builds a year-month string from contractYear and
 * contractMonth and falls back to contractDate when either one is missing or not a whole number.
 * The other getters return stored values unchanged.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.IllegalFormatException;

public class Transaction implements Parcelable {

    /**
     * Every value, prices and coordinates included, is kept as the string received; the only
     * parsing is in getShortContractDate.
     */
    private String id;
    private String areaFloorSqft;
    private String price;
    private String psfFloor;
    private String contractDate;
    private String saleType;
    private String streetNumber;
    private String floor;
    private String bedrooms;
    private String bathrooms;
    private String longitude;
    private String latitude;
    private String unitNumber;
    private String monthlyRent;
    private String contractYear;
    private String contractMonth;
    
    public Transaction(Parcel parcel) {
        this.id = parcel.readString();
        this.areaFloorSqft = parcel.readString();
        this.price = parcel.readString();
        this.psfFloor = parcel.readString();
        this.contractDate = parcel.readString();
        // Year and month are read straight after contractDate to match writeToParcel, not the
        // declaration order; any reorder must change both methods together.
        this.contractYear = parcel.readString();
        this.contractMonth = parcel.readString();
        this.saleType = parcel.readString();
        this.streetNumber = parcel.readString();
        this.floor = parcel.readString();
        this.bedrooms = parcel.readString();
        this.bathrooms = parcel.readString();
        this.longitude = parcel.readString();
        this.latitude = parcel.readString();
        this.unitNumber = parcel.readString();
        this.monthlyRent = parcel.readString();
    }

    public static final Parcelable.Creator<Transaction> CREATOR =
            new Parcelable.Creator<Transaction>() {

                @Override
                public Transaction[] newArray(int size) {
                    return new Transaction[size];
                }

                @Override
                public Transaction createFromParcel(Parcel source) {
                    return new Transaction(source);
                }
            };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(areaFloorSqft);
        dest.writeString(price);
        dest.writeString(psfFloor);
        dest.writeString(contractDate);
        // Mirrors the constructor: contractYear and contractMonth follow contractDate here too.
        dest.writeString(contractYear);
        dest.writeString(contractMonth);
        dest.writeString(saleType);
        dest.writeString(streetNumber);
        dest.writeString(floor);
        dest.writeString(bedrooms);
        dest.writeString(bathrooms);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(unitNumber);
        dest.writeString(monthlyRent);
    }

    public String getId() {
        return id;
    }

    public String getAreaFloorSqft() {
        return areaFloorSqft;
    }

    public String getPrice() {
        return price;
    }

    public String getPsfFloor() {
        return psfFloor;
    }

    public String getShortContractDate() {
        // Starting from contractDate makes it the result whenever year or month is null or cannot
        // be parsed.
        String shortContractDate = this.contractDate;
        if ( this.contractYear != null && this.contractMonth != null) {
            try {
                // Zero-pads to four and two digits, so year "12" and month "7" give "0012-07". A
                // value like "7a" or " 7" throws NumberFormatException, which the catch swallows,
                // leaving contractDate as the result.
                shortContractDate = String.format("%04d-%02d", Integer.valueOf(this.contractYear), Integer.valueOf(this.contractMonth));
            } catch (IllegalFormatException | NumberFormatException e) {
                // eat up exception and do nothing
            }
        }
        // May be null when contractDate is null and the year-month path did not apply.
        return shortContractDate;
    }

    public String getSaleType() {
        return saleType;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getFloor() {
        return floor;
    }

    public String getBedrooms() {
        return bedrooms;
    }

    public String getBathrooms() {
        return bathrooms;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getMonthlyRent() {
        return monthlyRent;
    }
    
}
