/*
 * Supplies default answers for the marker queries below so a concrete marker need only override
 * what it uses: the title and all tracking fields return null, the favourite flag returns false,
 * and parcelling writes nothing.
 */
package com.dormefen.android.apps.ui.map;

import android.os.Parcel;

import com.dormefen.android.apps.models.IMapMarker;
import com.dormefen.android.apps.models.Trackable;

public abstract class SimpleMapMarker implements IMapMarker {

    @Override
    public String getMarkerTitle() {
        return null;
    }

    @Override
    public boolean isFavourite() {
        return false;
    }
    
    @Override
    public String getTrackedObjectId() {
        return null;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so any field a subclass adds does not travel through a Parcel unless the
     * subclass overrides this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
