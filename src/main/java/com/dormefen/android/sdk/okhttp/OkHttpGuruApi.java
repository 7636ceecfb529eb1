package com.dormefen.android.sdk.okhttp;

import com.dormefen.android.sdk.ApiCall;
import com.dormefen.android.sdk.ApiRequest;
import com.dormefen.android.sdk.Configuration;
import com.dormefen.android.sdk.GuruApi;
import com.dormefen.android.sdk.GuruException;
import com.dormefen.android.sdk.JsonResponseCallback;
import com.dormefen.android.sdk.annotation.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An OkHttp android SDK implementation of the Guru API.
 * <p>
 * It sends requests using okhttp3.Call built from the supplied Configuration object in the
 * constructor and processes the response.
 * <p>
 * Network responses pass through {@link ForcedCacheInterceptor} and are stored in the response cache.
 * <b>All the Guru API calls are performed asynchronously on a callback thread.</b>
 */
public class OkHttpGuruApi extends GuruApi {

    @VisibleForTesting
    protected final OkHttpClient client;

    @VisibleForTesting
    static final String INNER_CACHE_DIRECTORY = "cache_response.tmp";

    @VisibleForTesting
    static final int CACHE_SIZE = 50 * 1024 * 1024;//50 mb of cache space

    public OkHttpGuruApi(Configuration configuration) {
        super(configuration);
        client = createClient();
    }

    private OkHttpClient createClient() {
        // DefaultParamsInterceptor is an application interceptor, so it runs before the cache and
        // the cache key includes its query parameters. ForcedCacheInterceptor is a network
        // interceptor and only sees responses that come from the network.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new DefaultParamsInterceptor(configuration))
                .addNetworkInterceptor(new ForcedCacheInterceptor())
                .cache(new Cache(new File(configuration.getCacheDirectory(), INNER_CACHE_DIRECTORY), CACHE_SIZE));

        long timeout = configuration.getTimeout();
        // A negative timeout keeps OkHttp's defaults. Zero means no timeout in OkHttp, and one
        // value is used for connect, read and write.
        if (timeout >= 0) {
            //If any timeouts are less than 0 use default timeout.
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    @Override
    protected ApiRequest newRequest() {
        Request.Builder builder = new Request.Builder();
        // getBaseUri must be an absolute http or https URL, since HttpUrl.parse returns null for
        // anything else.
        HttpUrl httpUrl = HttpUrl.parse(configuration.getBaseUri());
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        return new OkHttpApiRequest(builder, urlBuilder);
    }

    @Override
    protected ApiCall executeRequest(ApiRequest request, final JsonResponseCallback<?> callback) {
        if (!(request instanceof OkHttpApiRequest)) {
            // Requests from another ApiRequest implementation are not sent, and the callback is
            // never called.
            return null;
        }

        OkHttpApiRequest okHttpRequest = (OkHttpApiRequest) request;
        Call call = client.newCall(okHttpRequest.createOkHttpRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call reports nothing, so callers that cancel get no callback.
                if (!call.isCanceled()) {
                    // 2: network error
                    callback.onFailure(new GuruException(2, "", e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //200 range is okay to process.
                if (!response.isSuccessful()) {
                    // 401 maps to code 4 and every other non-2xx status to code 3. The error body
                    // is read fully into the exception.
                    if (response.code() == 401) {
                        // 4: invalid access token
                        callback.onFailure(new GuruException(4, response.code(), response.body().string()));
                    } else {
                        // 3: HTTP error
                        callback.onFailure(new GuruException(3, response.code(), response.body().string()));
                    }
                } else {
                    //Returns the same input stream you are reading content from not a new stream
                    Reader reader = response.body().charStream();
                    // The body stays open here. It is read through this reader on OkHttp's
                    // callback thread.
                    callback.onSuccess(reader);
                }
            }
        });
        return new OkHttpApiCall(call);
    }
}
