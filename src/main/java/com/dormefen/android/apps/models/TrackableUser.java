package com.dormefen.android.apps.models;

/**
 * Helper to generate trackable object about user 
 */
public class TrackableUser extends SimpleTrackable {
    /**
     * Only the object type differs from the SimpleTrackable defaults.
     */
    @Override
    public ObjectType getTrackedObjectType() {
        return Trackable.ObjectType.user;
    }
}
