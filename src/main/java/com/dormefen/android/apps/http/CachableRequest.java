/*
 * Base for GET requests parsed with Gson that carry a cache lifetime in an "Android-Cache-Control"
 * header. The five-argument constructor sets a max-age in days, and the four-argument one sets one
 * hour. setNetworkStatus(false) adds a Cache-Control header that forces a cached response. headers
 * is the map inherited from GsonRequest.
 */
package com.dormefen.android.apps.http;

import com.dormefen.android.apps.http.Response;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

/**
 * Implementation of caching requests
 */
abstract class CachableRequest<T> extends GsonRequest<T> implements Cachable {

    static final int DEFAULT_MAX_AGE_DAYS_SHORT = 1;
    static final int DEFAULT_MAX_AGE_DAYS_MEDIUM = 7;
    static final int DEFAULT_MAX_AGE_DAYS_LONG = 30;
    private static final int DEFAULT_MAX_AGE_HOUR = 1;

    CachableRequest(final String url, final Class<T> clazz,
                    final Response.Listener<T> listener, final Response.ErrorListener errorListener,
                    final int maxAgeDays) {

        super(Method.GET, url, clazz, null, listener, errorListener);

        // For example, maxAgeDays 7 gives max-age=604800 seconds (7 × 86400).
        CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(maxAgeDays, TimeUnit.DAYS).build();

        headers.put("Android-Cache-Control", cacheControl.toString());
    }

    CachableRequest(final String url, final Class<T> clazz,
                    final Response.Listener<T> listener, final Response.ErrorListener errorListener) {

        super(Method.GET, url, clazz, null, listener, errorListener);

        CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(DEFAULT_MAX_AGE_HOUR, TimeUnit.HOURS).build();

        headers.put("Android-Cache-Control", cacheControl.toString());
    }
    @Override
    public void setNetworkStatus(boolean isNetworkAvailable) {
        // Only the offline case writes the header, and a later call with true does not remove it.
        if (!isNetworkAvailable) {
            headers.put("Cache-Control", CacheControl.FORCE_CACHE.toString());
        }
    }

}
