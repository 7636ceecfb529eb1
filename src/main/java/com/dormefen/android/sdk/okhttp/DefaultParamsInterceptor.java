package com.dormefen.android.sdk.okhttp;

import com.dormefen.android.sdk.Configuration;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor that appends the common query parameters to all requests made by GuruApi.
 * The URL with query parameters:
 * 'https://www.example.com/search?region=my2&locale=en'
 */
class DefaultParamsInterceptor implements Interceptor {

    private static final String QUERY_REGION = "region";

    private static final String QUERY_LOCALE = "locale";

    private static final String QUERY_ACCESS_TOKEN = "access_token";

    /**
     * Read on every intercepted request, so changes to the configuration apply to later calls.
     */
    private final Configuration configuration;

    DefaultParamsInterceptor(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        //order of adding query parameters are not important
        HttpUrl httpUrl = request.url();
        // addQueryParameter appends, so a request that already carries one of these keys ends up
        // sending it twice.
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        urlBuilder.addQueryParameter(QUERY_REGION, configuration.getCountry().toString());
        // Only the language is sent, e.g. "en" for an English locale with any country.
        urlBuilder.addQueryParameter(QUERY_LOCALE, configuration.getLocale().getLanguage());
        urlBuilder.addQueryParameter(QUERY_ACCESS_TOKEN, configuration.getAccessToken());

        //add request url with query parameter
        builder.url(urlBuilder.build());
        return chain.proceed(builder.build());
    }
}
