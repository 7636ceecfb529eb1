/*
 * Anything that can supply its media contents as an array.
 */
package com.dormefen.android.apps.models;

public interface ImageProvider {
    IMediaContent[] getMediaContents();
}
