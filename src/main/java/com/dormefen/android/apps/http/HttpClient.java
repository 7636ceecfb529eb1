/*
 * Wraps an OkHttp client to run GsonRequest objects, either queued with results delivered to
 * listeners on the main thread, or blocking with the parsed value returned to the caller. Queued
 * calls are grouped by string tag in a shared map, so they can be cancelled together, and each
 * call removes itself from that map on the main thread once it finishes. When offline, a
 * LegacyGsonRequest skips the network and is answered from its cache file on a background task.
 * Before any call, wrap turns the request into an OkHttp Request, encoding its payload as form
 * fields.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dormefen.android.apps.util.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpClient {

    static final int SC_MOVED_TEMPORARILY = 302;

    public static final int SC_OK = 200;

    /**
     * Builds indexed field names for array payloads; key "ids" with index 2 gives "ids[2]".
     */
    private static final String ARRAY_PARAM = "%1$s[%2$d]";

    /**
     * Maps a tag to its unfinished queued calls; a key is dropped once its set empties, so a
     * missing key means nothing is pending for that tag.
     */
    private final Map<String, Set<Call>> requests = new HashMap<>();

    /**
     * Bound to the main looper so listener callbacks run on the UI thread instead of OkHttp's
     * worker threads.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    private final OkHttpClient okHttpClient;

    public HttpClient(Context context) {
        okHttpClient = AppUtils.createOkHttpClient(context);
    }

    public HttpClient(Context context, boolean isLowPriority) {
        OkHttpClient.Builder builder = AppUtils.okHttpClientBuilder(context);

        if (isLowPriority) {
            // A single-thread executor runs low-priority calls one at a time, on a
            // minimum-priority thread.
            builder.dispatcher(new Dispatcher(Executors.newSingleThreadExecutor(command -> {
                Thread t = new Thread(command);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            })));
        }

        okHttpClient = builder.build();
    }

    /**
     * Cached offline reads apply only to LegacyGsonRequest; any other request goes to the network
     * even without a connection, and a request with neither listener is never sent.
     */
    public <T> void addNewRequestWithTag(GsonRequest<T> request, String tag,
            boolean hasNetworkConnection) {
        if (!hasNetworkConnection && request instanceof LegacyGsonRequest) {
            getFromCache((LegacyGsonRequest) request);
        } else if (request.listener != null || request.errorListener != null) {
            final Call call = okHttpClient.newCall(wrap(request, hasNetworkConnection));
            // Tracked before enqueueing so cancelAllRequestWithTag can reach the call even if it
            // finishes quickly; an untracked call cannot be cancelled by tag.
            addRequests(tag, call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postFailure(call, e);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an exception carrying the HTTP status message,
                        // and the body is closed since it will not be read.
                        postFailure(call, new Exception(response.message()));
                        response.close();
                    } else {
                        // surround with try/catch to report any parsing exception
                        try {
                            // Parsing runs on OkHttp's worker thread; only delivery of the parsed
                            // value is posted to the main thread.
                            final T jsonResponse = request.parseResponse(response);
                            handler.post(() -> {
                                removeRequests(tag, call);
                                if (request.listener != null) {
                                    request.listener.onResponse(jsonResponse);
                                }
                            });
                        } catch (IOException e) {
                            postFailure(call, e);
                        } finally {
                            // Closed here as well, since a parser may leave the body unread.
                            response.close();
                        }
                    }
                }

                // Both failure paths go through here, so the call is always untracked and the
                // error listener is always called on the main thread.
                private void postFailure(final Call call, final Exception e) {
                    handler.post(() -> {
                        removeRequests(tag, call);
                        if (request.errorListener != null) {
                            request.errorListener.onErrorResponse(e);
                        }
                    });
                }
            });
        }

    }

    /**
     * After cancelling, each call's onFailure still posts removeRequests, which finds the tag
     * already gone and does nothing.
     */
    public void cancelAllRequestWithTag(String tag) {
        Set<Call> calls = requests.get(tag);
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
            requests.remove(tag);
        }
    }

    /**
     * Blocks the calling thread, and try-with-resources closes the response even when parsing
     * throws the IOException back to the caller.
     */
    public <T> T get(GsonRequest<T> request, boolean hasNetworkConnection) throws IOException {
        try (okhttp3.Response response = okHttpClient.newCall(wrap(request, hasNetworkConnection))
                .execute()) {
            return request.parseResponse(response);
        }
    }

    static <T> Request wrap(GsonRequest<T> request, boolean hasNetworkConnection) {
        // As a side effect of building, a Cachable request is told the network status before the
        // call is made.
        if (request instanceof Cachable) {
            ((Cachable) request).setNetworkStatus(hasNetworkConnection);
        }
        return new Request.Builder()
                .headers(Headers.of(request.headers))
                .method(request.method, requestBody(request))
                .url(request.url)
                .build();
    }

    private static <T> RequestBody requestBody(GsonRequest<T> request) {
        // With no payload the request has no body.
        if (request.getPayload() == null) {
            return null;
        }

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> stringParam : request.getPayload().stringParams.entrySet()) {
            // Null values are skipped instead of being sent as empty fields.
            if (stringParam.getValue() != null) {
                builder.add(stringParam.getKey(), stringParam.getValue());
            }
        }
        for (Map.Entry<String, Iterable<String>> arrayParam : request.getPayload()
                .arrayParams.entrySet()) {
            // The index advances only for non-null values, so key "t" with values a, null, b gives
            // fields t[0]=a and t[1]=b with no gap.
            int i = 0;
            for (String value : arrayParam.getValue()) {
                if (value != null) {
                    builder.add(String.format(Locale.US, ARRAY_PARAM,
                            arrayParam.getKey(), i++), value);
                }
            }
        }
        return builder.build();
    }

    /**
     * The cache is read in doInBackground, and any IOException there turns into a null result;
     * onPostExecute then runs on the main thread and calls the error listener with a bare
     * IOException. These reads are never added to the tag map.
     */
    private <T> void getFromCache(final LegacyGsonRequest<T> request) {
        new AsyncTask<LegacyGsonRequest<T>, Void, T>() {
            @Override
            protected T doInBackground(LegacyGsonRequest<T>... params) {
                T response = null;
                try {
                    response = params[0].getCachedResponse();
                } catch (IOException ignored) {
                }
                return response;
            }

            @Override
            protected void onPostExecute(T response) {
                if (response == null && request.errorListener != null) {
                    request.errorListener.onErrorResponse(new IOException());
                } else if (response != null && request.listener != null) {
                    request.listener.onResponse(response);
                }
            }
        }.execute(request);
    }

    /**
     * A null tag is ignored, and an emptied set removes its tag key.
     */
    void removeRequests(final String tag, final Call call) {
        if (tag != null && requests.get(tag) != null) {
            requests.get(tag).remove(call);
            if (requests.get(tag).isEmpty()) {
                requests.remove(tag);
            }
        }
    }

    /**
     * A null tag leaves the call untracked.
     */
    private void addRequests(final String tag, final Call call) {
        if (tag != null) {
            if (requests.get(tag) == null) {
                requests.put(tag, new HashSet<>());
            }
            requests.get(tag).add(call);
        }
    }

}
