/*
 * Holds the sizes of one image as an array of ImageSize and passes them through a Parcel as a
 * typed array. There is no public constructor.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media image of a property, offered in several sizes.
 */
public class Image implements Parcelable {

    private ImageSize[] imageSizes;

    protected Image(Parcel in) {
        // A null array written by writeTypedArray comes back as null from createTypedArray, so
        // getImageSizes can still return null after unparcelling.
        imageSizes = in.createTypedArray(ImageSize.CREATOR);
    }

    /**
     * Null when the image came without sizes.
     */
    public ImageSize[] getImageSizes() {
        return imageSizes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(imageSizes, flags);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
