/*
 * Carries four optional image strings (developer logo, image, sales logo, project logo) and makes
 * them Parcelable so they can pass between Android components. Fields are written and read back in
 * a fixed order through the Parcel constructor and CREATOR.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ListingMedia implements Parcelable {

    private String developerLogo;
    private String imageUrl;
    private String salesLogo;
    private String projectLogo;

    /**
     * Leaves every field null until the setters are called.
     */
    public ListingMedia() {
    }

    /**
     * Must read in exactly the order writeToParcel writes (developer logo, image, sales logo,
     * project logo); swapping two reads would swap those values silently.
     */
    public ListingMedia(Parcel in) {
        this.developerLogo = in.readString();
        this.imageUrl = in.readString();
        this.salesLogo = in.readString();
        this.projectLogo = in.readString();

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(developerLogo);
        parcel.writeString(imageUrl);
        parcel.writeString(salesLogo);
        parcel.writeString(projectLogo);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild objects from a Parcel.
     */
    public static final Parcelable.Creator<ListingMedia> CREATOR = new Parcelable.Creator<ListingMedia>() {
        @Override
        public ListingMedia createFromParcel(Parcel parcel) {
            return new ListingMedia(parcel);
        }

        @Override
        public ListingMedia[] newArray(int i) {
            return new ListingMedia[i];
        }
    };

    public String getDeveloperLogo() {
        return developerLogo;
    }

    public void setDeveloperLogo(String developerLogo) {
        this.developerLogo = developerLogo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSalesLogo(String salesLogo) {
        this.salesLogo = salesLogo;
    }

    public String getSalesLogo() {
        return salesLogo;
    }

    public String getProjectLogo() {
        return projectLogo;
    }

    public void setProjectLogo(String projectLogo) {
        this.projectLogo = projectLogo;
    }
}
