/*
 * Parcelable developer project summary that provides media contents along with its id, title,
 * address, price line, cover image and developer logo.
 */
package com.dormefen.android.apps.models;

import android.os.Parcelable;

public interface IDeveloperProject extends Parcelable, ImageProvider {
    String getCountryCode();

    String getId();

    String getTitle();

    String getDisplayedAddress();

    String getPriceLine();

    IMediaContent getCoverImage();

    String getDeveloperDisplayLogo();
}
