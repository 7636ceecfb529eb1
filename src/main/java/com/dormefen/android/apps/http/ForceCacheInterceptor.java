package com.dormefen.android.apps.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor: a request carrying an "Android-Cache-Control" header (for example
 * "max-age=3600", set by {@link CachableRequest}) gets that value as the Cache-Control of its
 * response, so OkHttp's cache stores it whatever the server said. Other responses pass unchanged.
 */
public class ForceCacheInterceptor implements Interceptor {

    static final String HEADER_ANDROID_CACHE_CONTROL = "Android-Cache-Control";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cacheControl = request.header(HEADER_ANDROID_CACHE_CONTROL);
        Response response = chain.proceed(request);
        if (TextUtils.isEmpty(cacheControl)) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", cacheControl)
                .build();
    }
}
