/*
 * One media item (content string, caption and Type) that is immutable and Parcelable and that
 * implements IMediaContent. Equality and hashing use only content, so items with the same content
 * count as duplicates whatever their caption or type.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaContent implements IMediaContent {
    private final String content;
    private final String caption;
    private final Type type;

    /**
     * Caption becomes an empty string rather than null when none is given.
     */
    public MediaContent(String content, Type type) {
        this.content = content;
        this.caption = "";
        this.type = type;
    }

    public MediaContent(String content, String caption, Type type) {
        this.content = content;
        this.caption = caption;
        this.type = type;
    }

    protected MediaContent(Parcel in) {
        content = in.readString();
        caption = in.readString();
        // Type is stored by ordinal, so reordering the Type constants would rebuild parcels
        // already written with the wrong type, and an ordinal outside the range throws.
        type = Type.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(caption);
        // Requires a non-null type; ordinal() on null throws NullPointerException.
        dest.writeInt(type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Null content gives 17. Otherwise the result is 37 * 17 + content.hashCode(), that is 629
        // plus the string's hash. It agrees with equals because both look only at content.
        int result = 17;

        if (content != null) {
            result = 37 * result + content.hashCode();
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof MediaContent)) {
            return false;
        }

        MediaContent other = (MediaContent) obj;

        // TextUtils.equals treats two null contents as equal; caption and type are ignored.
        return TextUtils.equals(content, other.content);
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public Type getType() {
        return type;
    }

    public static final Parcelable.Creator<MediaContent> CREATOR = new Parcelable.Creator<MediaContent>() {
        @Override
        public MediaContent createFromParcel(Parcel in) {
            return new MediaContent(in);
        }

        @Override
        public MediaContent[] newArray(int size) {
            return new MediaContent[size];
        }
    };
}
