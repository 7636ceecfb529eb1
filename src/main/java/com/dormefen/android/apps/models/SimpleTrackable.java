/*
 * Base for trackables that only need to say what kind of object they are: every other Trackable
 * getter returns null or OwnerType.none and describeContents returns 0, so a subclass overrides
 * getTrackedObjectType and only those tracking values it really has.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;

public abstract class SimpleTrackable implements Trackable {

    @Override
    public String getTrackedObjectId() {
        return null;
    }

    @Override
    public String getTrackedOwnerId() {
        return null;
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
    public String getTrackedOwnerName() {
        return null;
    }

    @Override
    public OwnerType getTrackedOwnerType() {
        return Trackable.OwnerType.none;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
