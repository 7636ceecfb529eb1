/*
 * Builds requests for adding, removing and fetching a logged-in user's shortlisted listings
 * against the legacy API host. Each factory returns null when the user is not logged in, so
 * callers must check for null before queueing anything. The add and remove requests report through
 * one Boolean listener: any response reaching the listener counts as true and any error is turned
 * into false. The fetch request turns the JSON body into a list of listing id strings and passes
 * errors to the caller's own error listener.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

public class ShortlistsRequest {

    public static LegacyGsonRequest<Boolean> createPostRequest(Context context, String listingId, Response.Listener<Boolean> listener) {
        LegacyGsonRequest<Boolean> request = null;
        // Without a logged-in user no request is built and null is returned.
        if (UserPreferenceUtil.isUserLoggedIn(context)) {
            String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_SHORTLIST_ADD, listingId);
            request = new LegacyGsonRequest<Boolean>(0, url, Boolean.class,
                    response -> {
                        listener.onResponse(response);
                    },
                    error -> {
                        // Failures are turned into false, so the caller needs no separate error
                        // listener.
                        listener.onResponse(false);
                    }) {
                @Override
                protected boolean hasCustomJsonParsing() {
                    return true;
                }

                @Override
                protected Boolean parseJson(String json) throws IOException {
                    // The body is ignored; any response that reaches parsing counts as a
                    // successful add.
                    return true;
                }
            };
        }

        return request;
    }

    public static LegacyGsonRequest<Boolean> createDeleteRequest(Context context, String listingId, Response.Listener<Boolean> listener) {
        LegacyGsonRequest<Boolean> request = null;
        // An empty or null listing id also yields null, unlike the add request.
        if (UserPreferenceUtil.isUserLoggedIn(context) && !TextUtils.isEmpty(listingId)) {
            String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_SHORTLIST_REMOVE, listingId);
            request = new LegacyGsonRequest<Boolean>(0, url, Boolean.class,
                    response -> {
                        listener.onResponse(response);
                    },
                    error -> {
                        listener.onResponse(false);
                    }) {
                @Override
                protected boolean hasCustomJsonParsing() {
                    return true;
                }

                @Override
                protected Boolean parseJson(String json) throws IOException {
                    // The body is ignored, as with the add request.
                    return true;
                }
            };
        }

        return request;
    }

    public static LegacyGsonRequest<ArrayList<String>> createGetRequest(Context context, Response.Listener<ArrayList<String>> listener, Response.ErrorListener errorListener) {
        LegacyGsonRequest<ArrayList<String>> request = null;
        if (UserPreferenceUtil.isUserLoggedIn(context)) {
            String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_SHORTLIST_GET);
            request = new LegacyGsonRequest<ArrayList<String>>(context, url, null, response -> listener.onResponse(response), errorListener) {
                @Override
                protected boolean hasCustomJsonParsing() {
                    return true;
                }

                @Override
                protected ArrayList<String> parseJson(String json) throws IOException {
                    // An absent or null "listings" array gives an empty list rather than null, and
                    // duplicate ids are kept.
                    ArrayList<String> set = new ArrayList<>();
                    ShortlistItems items = new Gson().fromJson(json, ShortlistItems.class);
                    if (items.listings != null) {
                        for (ShortlistItem item : items.listings) {
                            // Numeric ids become strings, so a body like
                            // {"listings":[{"listing_id":42}]} yields ["42"].
                            set.add(String.valueOf(item.listing_id));
                        }
                    }

                    return set;
                }
            };
        }
        return request;
    }

    /**
     * Gson fills these fields by reflection, so the field names must match the JSON keys
     * "listings" and "listing_id".
     */
    private static class ShortlistItems {
        private ShortlistItem[] listings;
    }

    private static class ShortlistItem {
        private int listing_id;
    }
}
