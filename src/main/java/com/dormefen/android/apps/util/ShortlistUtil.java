/*
 * Adds a listing to or removes it from the user's shortlist. It builds a network request and hands
 * it to a NetworkEnabled host to run. When the server reports success, the listing id is broadcast
 * through LocalBroadcastManager. Screens that show shortlist state register for ACTION_ADD or
 * ACTION_REMOVE and read the id from the matching extra. showLogin opens the shortlist login
 * screen inside PopUpActivity, so the result returns to the calling fragment.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.dormefen.android.apps.http.LegacyGsonRequest;
import com.dormefen.android.apps.http.ShortlistsRequest;
import com.dormefen.android.apps.ui.NetworkEnabled;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.ui.login.ShortlistLoginFragment;

public class ShortlistUtil {

    public static final String ACTION_ADD = "ShortlistUtil.ACTION_ADD";
    public static final String EXTRA_ADD = "ShortlistUtil.EXTRA_ADD";

    public static final String ACTION_REMOVE = "ShortlistUtil.ACTION_REMOVE";
    public static final String EXTRA_REMOVE = "ShortlistUtil.EXTRA_REMOVE";

    public static void remove(final Context context, final NetworkEnabled networkEnabled, final String listingId) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        LegacyGsonRequest<Boolean> request = ShortlistsRequest.createDeleteRequest(context, listingId,
                isSuccessful -> {
                    // A failed delete sends no broadcast, so listeners keep showing the listing as
                    // shortlisted.
                    if (isSuccessful) {
                        Intent intent = new Intent(ACTION_REMOVE);
                        intent.putExtra(EXTRA_REMOVE, listingId);
                        broadcastManager.sendBroadcast(intent);
                    }
                });
        // When the factory returns null, nothing is queued and no broadcast can follow.
        if (request != null) {
            networkEnabled.addNewSessionRequest(request);
        }
    }

    public static void add(final Context context, final NetworkEnabled networkEnabled, final String listingId) {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        LegacyGsonRequest<Boolean> request = ShortlistsRequest.createPostRequest(context, listingId,
                isSuccessful -> {
                    // Only a successful post is announced; the extra carries the same listing id
                    // that was sent.
                    if (isSuccessful) {
                        Intent intent = new Intent(ACTION_ADD);
                        intent.putExtra(EXTRA_ADD, listingId);
                        broadcastManager.sendBroadcast(intent);
                    }
                });
        if (request != null) {
            networkEnabled.addNewSessionRequest(request);
        }
    }

    public static void showLogin(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PopUpActivity.class);
        // PopUpActivity is told which fragment to show by its class name. The login result comes
        // back to the fragment's onActivityResult with requestCode.
        intent.putExtra(PopUpActivity.EXTRA_INITIAL_FRAGMENT, ShortlistLoginFragment.class.getName());
        fragment.startActivityForResult(intent, requestCode);
    }
}
