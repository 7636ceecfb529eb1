/*
 * Parcelable set of four image strings for a project: a main image URL and sales, developer and
 * project logos, each readable through a getter.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageOversea implements Parcelable {

    private String imageUrl;
    private String salesLogo;
    private String developerLogo;
    private String projectLogo;

    /**
     * Reads the four strings in the order writeToParcel writes them. Changing one order without
     * the other would swap values between fields.
     */
    public ImageOversea(Parcel in) {
        imageUrl = in.readString();
        salesLogo = in.readString();
        developerLogo = in.readString();
        projectLogo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(salesLogo);
        dest.writeString(developerLogo);
        dest.writeString(projectLogo);
    }

    /**
     * Android rebuilds instances from a parcel through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<ImageOversea> CREATOR = new Creator<ImageOversea>() {
        @Override
        public ImageOversea createFromParcel(Parcel in) {
            return new ImageOversea(in);
        }

        @Override
        public ImageOversea[] newArray(int size) {
            return new ImageOversea[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSalesLogo() {
        return salesLogo;
    }

    public String getDeveloperLogo() {
        return developerLogo;
    }

    public String getProjectLogo() {
        return projectLogo;
    }
}
