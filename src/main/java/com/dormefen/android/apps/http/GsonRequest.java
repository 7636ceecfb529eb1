package com.dormefen.android.apps.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every request: what {@link HttpClient} sends (method, url, headers, form payload) and
 * how the body becomes a T. The default parsing binds the body to clazz with a plain Gson.
 */
public abstract class GsonRequest<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * Form fields of a POST. Array values are sent as key[0], key[1]... by {@link HttpClient}.
     */
    public static class RequestParams {
        final Map<String, String> stringParams = new HashMap<>();
        final Map<String, Iterable<String>> arrayParams = new HashMap<>();

        public void put(String key, String value) {
            stringParams.put(key, value);
        }

        public void put(String key, Iterable<String> values) {
            arrayParams.put(key, values);
        }
    }

    final String url;
    final String method;
    final Map<String, String> headers = new HashMap<>();
    final Response.Listener<T> listener;
    final Response.ErrorListener errorListener;
    protected final Class<T> clazz;
    protected final Gson gson = new Gson();
    private final RequestParams payload;

    protected GsonRequest(int method, String url, Class<T> clazz, RequestParams payload,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.method = method == Method.POST ? "POST" : "GET";
        this.url = url;
        this.clazz = clazz;
        this.payload = payload;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    protected T parseResponse(okhttp3.Response response) throws IOException {
        return parseJson(response.body().string());
    }

    protected T parseJson(String json) throws IOException {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    protected RequestParams getPayload() {
        return payload;
    }
}
