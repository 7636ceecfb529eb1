/*
 * Describes one search criterion as a parcelable tracking item. The criterion name is the object
 * id and the lowercased group type is the owner id. The object type is always criteria and the
 * owner type is always search. The object name, owner name and insight type are always null. The
 * parcel stores name, then group type, and the parcel constructor must read them in that same
 * order.
 */
package com.dormefen.android.apps.ui.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.Trackable;

class TrackableCriteria implements Trackable {

    /**
     * These are fixed criterion names that callers can pass as the name argument.
     */
    static final String FREETEXT = "freetext";
    static final String DISTANCE = "distance";
    static final String LISTING_TYPE = "listingtype";
    static final String PROPERTY_TYPE_GROUP = "propertytypegroup";
    static final String LISTING_SUB_TYPE = "listingsubtype";

    public static final Parcelable.Creator<TrackableCriteria> CREATOR = new Parcelable.Creator<TrackableCriteria>() {
        @Override
        public TrackableCriteria createFromParcel(Parcel source) {
            return new TrackableCriteria(source);
        }

        @Override
        public TrackableCriteria[] newArray(int size) {
            return new TrackableCriteria[size];
        }
    };
    private String name;
    private String groupType;

    TrackableCriteria(final SearchCriteria.GroupType groupType, final String name) {
        // The enum name is lowercased, so Residential becomes "residential".
        this.groupType = groupType.name().toLowerCase();
        this.name = name;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Changing one order without the
     * other would swap name and group type.
     */
    TrackableCriteria(Parcel source) {
        this.name = source.readString();
        this.groupType = source.readString();
    }

    @Override
    public String getTrackedObjectId() {
        return name;
    }

    @Override
    public String getTrackedOwnerId() {
        return groupType;
    }

    @Override
    public InsightTrackedType getInsightTrackedType() {
        return null;
    }

    @Override
    public String getTrackedObjectName() {
        return null;
    }

    @Override
    public ObjectType getTrackedObjectType() {
        return ObjectType.criteria;
    }

    @Override
    public String getTrackedOwnerName() {
        return null;
    }

    @Override
    public OwnerType getTrackedOwnerType() {
        return OwnerType.search;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(groupType);
    }
}
