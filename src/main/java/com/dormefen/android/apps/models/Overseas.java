/*
 * Holds one page of overseas project listings, together with the total item and page counts used
 * for pagination, and round-trips them through a Parcel. The counts come first and the array
 * follows, rebuilt through OverseasProject.CREATOR.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Overseas implements Parcelable, Paginateable<OverseasProject> {
    private int totalItems;
    private int totalPages;
    private OverseasProject[] listings;

    /**
     * The read order must match writeToParcel: totalItems, then totalPages, then listings.
     */
    Overseas(Parcel src) {
        totalItems = src.readInt();
        totalPages = src.readInt();
        listings = src.createTypedArray(OverseasProject.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalItems);
        dest.writeInt(totalPages);
        // The listings are written with a fixed flags value of 1, not with the flags passed in.
        dest.writeTypedArray(listings, 1);
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public OverseasProject[] getCurrentItems() {
        return listings;
    }

    public static final Parcelable.Creator<Overseas> CREATOR = new Parcelable.Creator<Overseas>() {
        @Override
        public Overseas createFromParcel(Parcel parcel) {
            return new Overseas(parcel);
        }

        @Override
        public Overseas[] newArray(int size) {
            return new Overseas[size];
        }
    };

    public Overseas(int totalItems, int totalPages, OverseasProject[] listings) {
        super();
        this.totalItems = totalItems;
        this.totalPages = totalPages;
        this.listings = listings;
    }
}
