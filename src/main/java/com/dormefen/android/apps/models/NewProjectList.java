/*
 * Holds one page of NewProject listings, together with the total item and page counts used for
 * pagination, and carries them through a Parcel. The two counts are written before the array and
 * read back in the same order. The listings are rebuilt through NewProject.CREATOR.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NewProjectList implements Parcelable, Paginateable<NewProject> {
    private int totalItems;
    private int totalPages;
    private NewProject[] listings;

    public NewProjectList(int totalItems, int totalPages, NewProject[] listings) {
        this.totalItems = totalItems;
        this.totalPages = totalPages;
        this.listings = listings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalItems);
        dest.writeInt(this.totalPages);
        // A fixed flags value of 1 is passed to each listing's writeToParcel, in place of the
        // caller's flags.
        dest.writeTypedArray(this.listings, 1);
    }

    @Override
    public NewProject[] getCurrentItems() {
        return listings;
    }

    @Override
    public int getTotalItems() {
        return totalItems;
    }

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * The reads must follow the write order: totalItems, then totalPages, then listings.
     */
    NewProjectList(Parcel source) {
        this.totalItems = source.readInt();
        this.totalPages = source.readInt();
        this.listings = source.createTypedArray(NewProject.CREATOR);
    }

    public static final Parcelable.Creator<NewProjectList> CREATOR = new Parcelable.Creator<NewProjectList>() {
        public NewProjectList createFromParcel(Parcel source) {
            return new NewProjectList(source);
        }

        public NewProjectList[] newArray(int size) {
            return new NewProjectList[size];
        }
    };
}
