/*
 * Pairs a photo URL with its caption and makes it Parcelable, writing url then caption and reading
 * them back in that same order.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ListingPhoto implements Parcelable {

    private String url;
    private String caption;

    public ListingPhoto(String url, String caption) {
        this.url = url;
        this.caption = caption;
    }

    /**
     * Reads url first, then caption, matching writeToParcel; either may come back null if it was
     * written as null.
     */
    public ListingPhoto(Parcel in) {
        this.url = in.readString();
        this.caption = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(caption);
    }

    public static final Parcelable.Creator<ListingPhoto> CREATOR = new Parcelable.Creator<ListingPhoto>() {
        @Override
        public ListingPhoto createFromParcel(Parcel parcel) {
            return new ListingPhoto(parcel);
        }

        @Override
        public ListingPhoto[] newArray(int i) {
            return new ListingPhoto[i];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }
}
