/*
 * Parcelable value describing one nearby-place category: a type key, a display title, and icon and
 * marker resource ids. It is passed to NearbyPlaceListFragment through its arguments, where the
 * title becomes the page heading and the icon is the row fallback.
 */
package com.dormefen.android.apps.ui.map;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbyPlaceType implements Parcelable {

    private final String mType;
    private final String mTitle;
    private final int mIcon;
    private final int mMarker;

    public NearbyPlaceType(String type, String title, int icon, int marker) {
        mType = type;
        mTitle = title;
        mIcon = icon;
        mMarker = marker;
    }

    /**
     * Fields are read in the same order writeToParcel writes them; changing either order alone
     * breaks unparcelling.
     */
    protected NearbyPlaceType(Parcel in) {
        mType = in.readString();
        mTitle = in.readString();
        mIcon = in.readInt();
        mMarker = in.readInt();
    }

    public static final Creator<NearbyPlaceType> CREATOR = new Creator<NearbyPlaceType>() {
        @Override
        public NearbyPlaceType createFromParcel(Parcel in) {
            return new NearbyPlaceType(in);
        }

        @Override
        public NearbyPlaceType[] newArray(int size) {
            return new NearbyPlaceType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mTitle);
        dest.writeInt(mIcon);
        dest.writeInt(mMarker);
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getMarker() {
        return mMarker;
    }
}
