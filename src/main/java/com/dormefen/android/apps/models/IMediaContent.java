/*
 * Parcelable media item of image, video or tour type, with a content string and a caption.
 */
package com.dormefen.android.apps.models;

import android.os.Parcelable;

public interface IMediaContent extends Parcelable {
    Type getType();

    String getContent();

    String getCaption();

    public enum Type {IMAGE, VIDEO, TOUR}
}
