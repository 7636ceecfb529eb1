package com.dormefen.android.apps.http;

import okhttp3.CacheControl;

/**
 * GET request that always asks the network while it is available and falls back to the last
 * stored answer when it is not. Responses are stored already stale ("max-age=0"), so they are
 * never served from the cache while online.
 */
abstract class NetworkAwareRequest<T> extends GsonRequest<T> implements Cachable {

    NetworkAwareRequest(final String url, final Class<T> clazz,
                        final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(Method.GET, url, clazz, null, listener, errorListener);
        headers.put("Android-Cache-Control", "max-age=0");
    }

    @Override
    public void setNetworkStatus(boolean isNetworkAvailable) {
        headers.put("Cache-Control", isNetworkAvailable
                ? CacheControl.FORCE_NETWORK.toString() : CacheControl.FORCE_CACHE.toString());
    }
}
