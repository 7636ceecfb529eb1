package com.dormefen.android.apps.models;

import com.dormefen.android.sdk.annotation.NonNull;

import java.util.Map;

/**
 * A Trackable item that also supplies extra key/value data for the trackers.
 */
public interface ExtendedTrackable extends Trackable {
    /**
     * @return The map containing the extras, if any.
     */
    @NonNull
    Map<String, String> getTrackableExtras();
}
