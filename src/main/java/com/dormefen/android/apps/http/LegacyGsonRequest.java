/*
 * A GsonRequest whose raw JSON response is written to a per-user cache file and can later be read
 * back from it for offline use. Network and cached JSON are both checked by parsing them first as
 * a GenericResponse, and a failed status becomes an IOException carrying its error message. Only
 * the Context constructor sets a cache file, and only when both a user id and the cache directory
 * are present; otherwise writes are skipped and cached reads always fail.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.text.TextUtils;

import com.dormefen.android.apps.models.GenericResponse;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public abstract class LegacyGsonRequest<T> extends GsonRequest<T> implements Cachable {

    private static final String CACHE_NAME_JOINER = "_";

    static final String CACHE_DIR_RESPONSE = "okhttp3_legacy";

    /**
     * When null, cache writes do nothing and getCachedResponse throws.
     */
    private final File mCacheFile;

    LegacyGsonRequest(final int method, final String url, final Class<T> clazz,
            final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(method, url, clazz, null, listener, errorListener);
        mCacheFile = null;
    }

    LegacyGsonRequest(final Context context, final String url, final Class<T> clazz,
            final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(0, url, clazz, null, listener, errorListener);
        final String userId = UserPreferenceUtil.getUserId(context);
        final File cacheDir = createCacheDir(context);
        if (TextUtils.isEmpty(userId) || cacheDir == null) {
            mCacheFile = null;
        } else {
            // The name joins the user id, the encoded path segments and the encoded query, so two
            // users or two queries on one path get separate files.
            mCacheFile = new File(cacheDir.getAbsolutePath(),
                    getCacheFileName(HttpUrl.parse(url), userId));
        }
    }

    @Override
    public void setNetworkStatus(boolean hasNetworkConnection) {
    }

    /**
     * A subclass returns true to have fromJson call parseJson instead of mapping straight to
     * clazz.
     */
    protected boolean hasCustomJsonParsing() {
        return false;
    }

    @Override
    protected T parseResponse(okhttp3.Response response) throws IOException {
        final String json = response.body().string();
        // The body is cached before the status check, so a response with a failed status is also
        // saved and fails again when read from cache; an IOException from writing aborts parsing.
        cache(json);
        return fromJson(json);
    }

    T getCachedResponse() throws IOException {
        // This IOException is what HttpClient's cached read turns into a null result.
        if (mCacheFile == null || !mCacheFile.exists()) {
            throw new IOException();
        } else {
            BufferedSource source = Okio.buffer(Okio.source(mCacheFile));
            String json = source.readUtf8();
            source.close();

            return fromJson(json);
        }
    }

    private T fromJson(String json) throws IOException {
        try {
            // The JSON is parsed twice: first only for its status, then into the result type.
            final GenericResponse genericResponse = gson.fromJson(json, GenericResponse.class);
            if (!genericResponse.isStatOk()) {
                throw new IOException(genericResponse.getErrorMessage());
            }
            return hasCustomJsonParsing() ? parseJson(json) : gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            // Wrapped so callers deal only with IOException for both failed status and malformed
            // JSON.
            throw new IOException(e);
        }
    }

    private File createCacheDir(final Context context) {
        // mkdir creates only this last directory level; if that fails the method returns null and
        // caching is turned off.
        File directory = new File(context.getCacheDir(), CACHE_DIR_RESPONSE);
        if (!directory.exists()) {
            if (!directory.mkdir()) {
                directory = null;
            }
        }
        return directory;
    }

    private void cache(final String json) throws IOException {
        if (mCacheFile != null && (mCacheFile.exists() || mCacheFile.createNewFile())) {
            // Opening the sink replaces any earlier contents, so the file always holds the latest
            // response.
            final BufferedSink source = Okio.buffer(Okio.sink(mCacheFile));
            source.writeUtf8(json);
            source.close();
        }
    }

    private String getCacheFileName(final HttpUrl httpUrl, final String userId) {
        return StringUtils.join(CACHE_NAME_JOINER, new String[]{
                userId,
                StringUtils.join(CACHE_NAME_JOINER, httpUrl.encodedPathSegments()),
                httpUrl.encodedQuery()
        });
    }
}
