package com.dormefen.android.sdk.okhttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that makes a response cacheable for the lifetime its request asked for.
 * {@link OkHttpApiRequest#addCacheControl(int)} puts a bare number of days in the request's
 * Cache-Control header, e.g. "7"; the response then gets "max-age=604800". Requests without such
 * a number leave the response unchanged.
 */
class ForcedCacheInterceptor implements Interceptor {

    private static final String CACHE_CONTROL = "Cache-Control";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        int maxAgeDays;
        try {
            maxAgeDays = Integer.parseInt(String.valueOf(request.header(CACHE_CONTROL)).trim());
        } catch (NumberFormatException e) {
            return response;
        }

        CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(maxAgeDays, TimeUnit.DAYS).build();
        return response.newBuilder()
                .removeHeader("Pragma")
                .header(CACHE_CONTROL, cacheControl.toString())
                .build();
    }
}
