/*
 * Parcelable media source that also reports how many images and videos it holds.
 */
package com.dormefen.android.apps.models;

import android.os.Parcelable;

public interface ImageSummaryProvider extends Parcelable, ImageProvider {
    int getImageCount();

    int getVideoCount();
}
