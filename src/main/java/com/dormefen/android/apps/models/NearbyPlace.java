/*
 * Describes a nearby place as a map marker with coordinates, a name, optional type tags and an
 * optional NearbyDistance. Its IMapMarker id is derived from the coordinates. Every tracking
 * getter returns null and isFavourite returns false. equals and hashCode use only latitude,
 * longitude and name, and NearbyPlaceList relies on equals for its duplicate check. Fields are
 * parcelled and restored in a fixed order.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbyPlace implements Parcelable, IMapMarker {

    private final double mLatitude;
    private final double mLongitude;
    private final String mName;
    private final String[] mTypes;
    private final NearbyDistance mDistance;

    public NearbyPlace(double lat, double lon, String name, String[] types, NearbyDistance distance) {
        mLatitude = lat;
        mLongitude = lon;
        mName = name;
        mTypes = types;
        mDistance = distance;
    }

    @Override
    public String getId() {
        // Coordinates joined with a comma, for example latitude 1.5 and longitude 103.25 give
        // "1.5,103.25"; two places at the same point share an id even if their names differ.
        return mLatitude + "," + mLongitude;
    }

    @Override
    public String getTrackedObjectId() {
        return null;
    }

    @Override
    public String getMarkerTitle() {
        return mName;
    }

    @Override
    public Double getLatitude() {
        // The primitive is autoboxed, so this never returns null.
        return mLatitude;
    }

    @Override
    public Double getLongitude() {
        return mLongitude;
    }

    @Override
    public boolean isFavourite() {
        return false;
    }

    @Override
    public String getTrackedOwnerId() {
        return null;
    }

    @Override
    public Trackable.InsightTrackedType getInsightTrackedType() {
        return null;
    }

    @Override
    public String getTrackedObjectName() {
        return null;
    }

    @Override
    public Trackable.ObjectType getTrackedObjectType() {
        return null;
    }

    @Override
    public String getTrackedOwnerName() {
        return null;
    }

    @Override
    public Trackable.OwnerType getTrackedOwnerType() {
        return null;
    }

    public String getName() {
        return mName;
    }

    public String[] getTypes() {
        return mTypes;
    }

    public NearbyDistance getDistance() {
        return mDistance;
    }

    @Override
    public int hashCode() {
        // Combines the fields by multiplying by 37 from a seed of 17. Each double's 64 bits are
        // folded into an int by XORing the high half with the low half. A non-null name is
        // required.
        int result = 17;

        long temp = Double.doubleToLongBits(mLatitude);
        result = 37 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(mLongitude);
        result = 37 * result + (int) (temp ^ (temp >>> 32));

        return 37 * result + mName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && o instanceof NearbyPlace) {
            NearbyPlace tmp = (NearbyPlace) o;
            // Types and distance are ignored, so two places with the same coordinates and name are
            // equal even if their tags differ.
            equal = (mLatitude == tmp.mLatitude) &&
                    (mLongitude == tmp.mLongitude) &&
                    mName.equals(tmp.mName);
        }
        return equal;
    }

    // Parcelable implementations

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mName);
        // The string array round-trips through writeStringArray and createStringArray, and a null
        // array comes back as null.
        dest.writeStringArray(mTypes);
        // writeParcelable records the class name with the object, which is why the read side
        // supplies NearbyDistance's class loader.
        dest.writeParcelable(mDistance, flags);
    }

    public NearbyPlace(Parcel in) {
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mName = in.readString();
        mTypes = in.createStringArray();
        mDistance = in.readParcelable(NearbyDistance.class.getClassLoader());
    }

    public static final Parcelable.Creator<NearbyPlace> CREATOR = new Parcelable.Creator<NearbyPlace>() {
        public NearbyPlace createFromParcel(Parcel source) {
            return new NearbyPlace(source);
        }

        @Override
        public NearbyPlace[] newArray(int size) {
            return new NearbyPlace[size];
        }
    };
}
