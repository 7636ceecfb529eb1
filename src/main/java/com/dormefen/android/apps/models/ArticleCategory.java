/*
 * Holds a category's code and description and can pass through a Parcel. writeToParcel writes code
 * and then description, the Parcel constructor reads them back in that order, and CREATOR lets
 * Android rebuild single objects and arrays.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news category: its code, sent back as the category filter, and its display name.
 */
public class ArticleCategory implements Parcelable {

    private String code;
    private String description;

    public ArticleCategory(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Read order must match writeToParcel: code, then description.
     */
    protected ArticleCategory(Parcel in) {
        code = in.readString();
        description = in.readString();
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry null values through, so a missing code or description
        // survives the round trip.
        dest.writeString(code);
        dest.writeString(description);
    }

    public static final Creator<ArticleCategory> CREATOR = new Creator<ArticleCategory>() {
        @Override
        public ArticleCategory createFromParcel(Parcel in) {
            return new ArticleCategory(in);
        }

        @Override
        public ArticleCategory[] newArray(int size) {
            // The new array holds only nulls; Android fills it from createFromParcel.
            return new ArticleCategory[size];
        }
    };
}
