/*
 * Represents a nearby point of interest with every value held as a string, and converts those
 * strings to typed values when they are read: an enum category, a formatted distance and nullable
 * coordinates. Parse failures never escape. Each getter falls back instead: UNKNOWN for the
 * category, an empty string for the name and distance, null for the coordinates. Parceling reads
 * and writes the seven strings in one shared order.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.util.MathUtils;

public class PropertyPoi implements Parcelable {
    private String typeCode;
    private String country;
    private String id;
    private String name;
    private String longitude;
    private String latitude;
    private String distKm;

    /**
     * Reads country first, which matches writeToParcel rather than the order the fields are
     * declared in.
     */
    PropertyPoi(Parcel source) {
        this.country = source.readString();
        this.id = source.readString();
        this.typeCode = source.readString();
        this.name = source.readString();
        this.latitude = source.readString();
        this.longitude = source.readString();
        this.distKm = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.id);
        dest.writeString(this.typeCode);
        dest.writeString(this.name);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.distKm);
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /**
     * Matches the constant name exactly and case-sensitively: "MRT" gives MRT, while "mrt" or null
     * gives UNKNOWN. Enum.valueOf throws NullPointerException for a null name, which is why both
     * exceptions are caught.
     */
    public TypeCode getTypeCode() {
        TypeCode result;
        try {
            result = TypeCode.valueOf(typeCode);
        } catch (IllegalArgumentException | NullPointerException e) {
            result = TypeCode.UNKNOWN;
        }
        return result;
    }

    /**
     * A null or non-numeric distKm such as "abc" gives "". A number is formatted with
     * MathUtils.formatValue(value, true).
     */
    public String getDistKm() {
        String result = "";
        try {
            result = MathUtils.formatValue(Double.valueOf(distKm), true);
        } catch (NumberFormatException | NullPointerException e) {
            // missing or invalid distance: empty string
        }
        return result;
    }

    public Double getLatitude() {
        return toDouble(latitude);
    }

    public Double getLongitude() {
        return toDouble(longitude);
    }

    /**
     * Double.valueOf throws NullPointerException on null and NumberFormatException on bad text.
     * Both become null, so callers must null-check the coordinates.
     */
    private Double toDouble(String s) {
        Double result = null;
        try {
            result = Double.valueOf(s);
        } catch (NullPointerException | NumberFormatException e) {
            // missing or invalid value: null
        }
        return result;
    }

    public static final Creator<PropertyPoi> CREATOR = new Creator<PropertyPoi>() {
        @Override
        public PropertyPoi createFromParcel(Parcel source) {
            return new PropertyPoi(source);
        }

        @Override
        public PropertyPoi[] newArray(int size) {
            return new PropertyPoi[size];
        }
    };

    public enum TypeCode {
        SCH, MRT, SUP, MALL, KDG, UNKNOWN
    }
}
