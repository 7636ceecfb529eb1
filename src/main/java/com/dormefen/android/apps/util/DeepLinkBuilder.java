/*
 * Builds deep-link URIs for one of two schemes, chosen by the factory method. The agentnet scheme
 * may carry a userId query parameter, and the consumer scheme does not. listing() finishes the
 * builder as a listing URI: consumer links put the listing ID in the path, and agentnet links put
 * listing and property IDs in query parameters.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.eldelor.android.R;

/**
 * Builds deep link {@link Uri}s. Uses domain-specific url schemes for handling deep links.
 */
public class DeepLinkBuilder {

    private static final String PATH_ID = "id";

    public static final String PARAM_USER_ID = "userId";

    public static final String HOST_LISTING = "listing";

    public static final String PARAM_LISTING_ID = "listingId";
    public static final String PARAM_PROPERTY_ID = "propertyId";

    private final boolean mConsumer;
    private final Uri.Builder mUriBuilder;

    public static DeepLinkBuilder agentnet(Context context, String userId) {
        return new DeepLinkBuilder(context, R.string.agentnet_scheme, userId);
    }

    public static DeepLinkBuilder consumer(Context context) {
        return new DeepLinkBuilder(context, R.string.consumer_scheme, null);
    }

    private DeepLinkBuilder(final Context context, final int schemeResource, String userId) {
        // Consumer mode is decided by comparing the scheme resource ID, and the userId is dropped
        // for consumer links.
        mConsumer = schemeResource == R.string.consumer_scheme;
        mUriBuilder = new Uri.Builder().scheme(context.getString(schemeResource));
        if (!mConsumer && !TextUtils.isEmpty(userId)) {
            mUriBuilder.appendQueryParameter(PARAM_USER_ID, userId);
        }
    }

    public Uri listing(String listingId, String propertyId) {
        // This mutates the shared Uri.Builder, so a second call on the same instance adds another
        // path segment or another pair of parameters. For agentnet links, empty IDs become empty
        // values, as in listingId=&propertyId=.
        return mConsumer
                ? mUriBuilder.authority(HOST_LISTING).path(PATH_ID).appendPath(listingId).build()
                : mUriBuilder.authority(HOST_LISTING)
                .appendQueryParameter(
                        PARAM_LISTING_ID,
                        (TextUtils.isEmpty(listingId)) ? "" : listingId)
                .appendQueryParameter(
                        PARAM_PROPERTY_ID,
                        (TextUtils.isEmpty(propertyId)) ? "" : propertyId)
                .build();
    }
}
