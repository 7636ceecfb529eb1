/*
 * Tracks a screen view and attaches the logged-in user, if there is one, as its owner. The
 * constructor reads the user id and login email from UserPreferenceUtil once, and the owner
 * getters report those saved values later, so a login or logout after construction is not
 * reflected.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;

import com.dormefen.android.apps.util.UserPreferenceUtil;

public class TrackableScreen implements Trackable {
    private final String id;
    private final String email;

    public TrackableScreen(Context context) {
        // When no user is logged in both fields stay null, which makes getTrackedOwnerType report
        // none.
        if (UserPreferenceUtil.isUserLoggedIn(context)) {
            id = UserPreferenceUtil.getUserId(context);
            email = UserPreferenceUtil.getUserLoginEmail(context);
        }
        else {
            id = null;
            email = null;
        }
    }

    @Override
    public String getTrackedObjectId() {
        return null;
    }

    @Override
    public String getTrackedOwnerId() {
        return id;
    }

    @Override
    public InsightTrackedType getInsightTrackedType() {
        return null;
    }

    @Override
    public String getTrackedObjectName() {
        return null;
    }

    @Override
    public ObjectType getTrackedObjectType() {
        return Trackable.ObjectType.screen;
    }

    @Override
    public String getTrackedOwnerName() {
        return email;
    }

    @Override
    public OwnerType getTrackedOwnerType() {
        // Owner type depends on id alone, so a logged-in user whose stored id is null is still
        // reported as none.
        return id != null ? Trackable.OwnerType.user : Trackable.OwnerType.none;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
