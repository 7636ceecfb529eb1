/*
 * Parcelable record of one image variant: an id, its URL and a size code, read back only through
 * getters.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageSize implements Parcelable {

    private String id;
    private String url;
    private String sizeCode;

    /**
     * Reads id, url and sizeCode in the same order writeToParcel writes them. A mismatch would
     * shift every later value into the wrong field.
     */
    public ImageSize(Parcel in) {
        id = in.readString();
        url = in.readString();
        sizeCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(sizeCode);
    }

    public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
        @Override
        public ImageSize createFromParcel(Parcel in) {
            return new ImageSize(in);
        }

        @Override
        public ImageSize[] newArray(int size) {
            return new ImageSize[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSizeCode() {
        return sizeCode;
    }
}
