/*
 * Holds a list of nearby places tagged with one type string. It filters single additions by that
 * type and can be parcelled together with the type.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NearbyPlaceList extends ArrayList<NearbyPlace> implements Parcelable {

    public static final String TYPE_LANDMARK = "landmark";

    private final String mType;

    public NearbyPlaceList(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    /**
     * A place with tags is added only if one of its tags is a substring of mType and an equal
     * place is not already present; for example, with mType "landmark" the tags ["park",
     * "landmark"] match on the second tag. A place with null tags is added with no type or
     * duplicate check. Returns false when nothing is added.
     */
    @SuppressWarnings("all")
    @Override
    public boolean add(NearbyPlace object) {
        boolean added = false;
        if (object.getTypes() != null) {
            for (String type : object.getTypes()) {
                if (mType.contains(type) && !contains(object)) {
                    added = super.add(object);
                    break;
                }
            }
        } else {
            added = super.add(object);
        }
        return added;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first and the type after it; the Parcel constructor reads them in
        // this order.
        dest.writeTypedList(this);
        dest.writeString(mType);
    }

    public static final Parcelable.Creator<NearbyPlaceList> CREATOR = new Parcelable.Creator<NearbyPlaceList>() {
        public NearbyPlaceList createFromParcel(Parcel in) {
            return new NearbyPlaceList(in);
        }

        public NearbyPlaceList[] newArray(int size) {
            return new NearbyPlaceList[size];
        }
    };

    protected NearbyPlaceList(Parcel in) {
        // The restored elements are copied in through the ArrayList collection constructor, so
        // they are not filtered again by add.
        super(in.createTypedArrayList(NearbyPlace.CREATOR));
        mType = in.readString();
    }
}
