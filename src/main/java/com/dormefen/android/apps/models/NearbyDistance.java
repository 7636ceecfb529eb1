/*
 * Holds an immutable pair of display strings, a duration and a distance, and carries them across a
 * Parcel as two strings in a fixed order.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbyDistance implements Parcelable {

    private final String mDuration;
    private final String mDistance;

    public NearbyDistance(String duration, String distance) {
        mDuration = duration;
        mDistance = distance;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getDistance() {
        return mDistance;
    }

    // Parcelable implementations

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Duration is written first, then distance; the Parcel constructor reads them in the same
        // order.
        dest.writeString(mDuration);
        dest.writeString(mDistance);
    }

    public NearbyDistance(Parcel in) {
        mDuration = in.readString();
        mDistance = in.readString();
    }

    public static final Parcelable.Creator<NearbyDistance> CREATOR = new Parcelable.Creator<NearbyDistance>() {
        public NearbyDistance createFromParcel(Parcel source) {
            return new NearbyDistance(source);
        }

        @Override
        public NearbyDistance[] newArray(int size) {
            return new NearbyDistance[size];
        }
    };

}
