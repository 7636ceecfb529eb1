package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A viewable item displayed to UI
 * 
 */
public abstract class Viewable implements Parcelable {
    private boolean isViewed;

    /**
     * Subclass constructors call this first and read their own fields after it, because the viewed
     * flag is the first value in the parcel.
     */
    protected Viewable(Parcel source) {
        // Override to read field when implemented
        isViewed = source.readInt() == 1;
    }

    /**
     * Package-private, so only subclasses in this package can build a fresh instance.
     */
    Viewable() {
        // Nothing to inflate
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as 1 or 0. Overrides call super first to keep that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Override to write field when implemented
        dest.writeInt(isViewed ? 1 : 0);
    }

    public void setViewed(boolean isViewed) {
        this.isViewed = isViewed;
    }

    public boolean isViewed() {
        return isViewed;
    }

    /**
     * For viewed marking
     * @return unique id of this instance
     */
    public abstract String getViewableId();
}
