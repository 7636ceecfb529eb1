/*
 * Collects the path, headers, query parameters and body for one OkHttp request by changing the
 * Request and HttpUrl builders it is given, then joins them in createOkHttpRequest. Call order
 * matters, because the URL is copied into the request only at that last step.
 */
package com.dormefen.android.sdk.okhttp;

import com.dormefen.android.sdk.ApiRequest;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * {@link ApiRequest} wrapper for {@link Request.Builder} for {@link OkHttpGuruApi}
 */
class OkHttpApiRequest implements ApiRequest {

    private final Request.Builder builder;

    private final HttpUrl.Builder urlBuilder;

    private final FormBody.Builder formBuilder;

    OkHttpApiRequest(Request.Builder builder, HttpUrl.Builder urlBuilder) {
        this.builder = builder;
        this.urlBuilder = urlBuilder;
        this.formBuilder = new FormBody.Builder();
    }

    @Override
    public OkHttpApiRequest addPathSegments(String pathSegments) {
        urlBuilder.addPathSegments(pathSegments);
        return this;
    }

    @Override
    public ApiRequest addHeader(String name, String value) {
        builder.addHeader(name, value);
        return this;
    }

    @Override
    public ApiRequest addCacheControl(int maxAgeDays) {
        // addHeader appends, so calling this twice sends two Cache-Control lines; the value is the
        // bare day count, e.g. 7 gives "7".
        builder.addHeader("Cache-Control", String.valueOf(maxAgeDays));
        return this;
    }

    @Override
    public ApiRequest addQueryParam(String name, String value) {
        urlBuilder.addQueryParameter(name, value);
        return this;
    }

    @Override
    public ApiRequest postJson(String json) {
        builder.post(RequestBody.create(MediaType.parse("application/json"), json));
        return this;
    }

    @Override
    public ApiRequest postForm(String name, String value) {
        formBuilder.add(name, value);
        // Rebuilds the body from every pair added so far, so after two calls the body has both
        // fields; it also replaces any earlier postJson body.
        builder.post(formBuilder.build());
        return this;
    }

    Request createOkHttpRequest() {
        // Later add calls do not show up in the returned request.
        builder.url(urlBuilder.build());
        return builder.build();
    }
}
