package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paging information of an API list answer (requested with metadata=true): the total number of
 * items, the page returned and the page size.
 */
public class Metadata implements Parcelable {

    private int total;
    private int page;
    private int limit;

    protected Metadata(Parcel in) {
        total = in.readInt();
        page = in.readInt();
        limit = in.readInt();
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: total, page, limit.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(page);
        dest.writeInt(limit);
    }

    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}
