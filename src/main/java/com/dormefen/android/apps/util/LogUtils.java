/*
 * Gives the app a static logging API shaped like android.util.Log, with fixed tags for HTTP
 * traffic. The nested interceptor hands each request on through the chain. Its log helpers reduce
 * a request or response to a method or status code, a URL made of scheme, host and encoded path,
 * and a body, then pass them to request or response. logParams sorts query pairs and masks access
 * tokens. The JSON parser and the pretty-printing Gson are created on first use and reused
 * afterwards.
 */
package com.dormefen.android.apps.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Utility class for logging that has similar interface to {@link android.util.Log}.
 */
public class LogUtils {
    public static final String TAG_HTTP_REQUEST = "HttpClient.Request";
    public static final String TAG_HTTP_RESPONSE = "HttpClient.Response";

    private static JsonParser jsonParser;
    private static Gson prettyGson;

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    static class HttpLoggingInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Returns the chain's response unchanged.
            return chain.proceed(chain.request());
        }

        private void log(Request request) throws IOException {
            String body = null;
            if(request.body() != null) {
                // The body is written into an okio Buffer so it can be read back as UTF-8; a
                // request without a body logs a null body.
                final Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                body = buffer.readUtf8();
            }
            final HttpUrl url = request.url();
            // The query is kept out of the URL string and passed separately.
            LogUtils.request(request.method(), url.scheme() + "://" + url.host() + url.encodedPath(), url.query(), body);
        }

        private void log(Response response) throws IOException {
            String body = null;
            // The body is read only for successful responses; other responses log a null body.
            if(response.isSuccessful()) {
                final ResponseBody responseBody = response.body();

                // print the content for only json
                if(TextUtils.equals(responseBody.contentType().subtype(), "json")) {
                    BufferedSource source = responseBody.source();
                    // Asks the source to buffer the whole body, then reads a clone of that buffer,
                    // so the bytes stay available to whoever consumes the response afterwards.
                    source.request(Long.MAX_VALUE);
                    body = source.buffer().clone().readString(Charset.forName("UTF-8"));
                } else {
                    body = "<non JSON content>";
                }
            }
            final HttpUrl url = response.request().url();
            LogUtils.response(response.code()
                    , url.scheme() + "://" + url.host() + url.encodedPath()
                    , body
                    , response.isSuccessful() && response.networkResponse() == null);
        }
    }


    static void request(String method, String url, String query, Object body) {
    }

    static void response(int code, String url, Object body, boolean fromCache) {
    }

    private static void json(String tag, Object object) {
    }

    private static void json(String tag, String json) {
    }

    private static void logParams(String query, StringBuilder sb) {
        // For example, the query "b=2&access_token=x&a=1" is split on "&", sorted to "a=1",
        // "access_token=x", "b=2", and appended as three lines indented by two spaces, with the
        // middle one written as "access_token=...".
        String[] pairs = StringUtils.split(query, "&");
        Arrays.sort(pairs);
        for(String pair : pairs) {
            if(pair.startsWith("access_token")) pair = "access_token=...";
            sb.append("  ").append(pair).append("\n");
        }
    }

    private static JsonParser getJsonParser() {
        // Created on the first call and kept in a static field for later calls.
        if(jsonParser == null) {
            jsonParser = new JsonParser();
        }
        return jsonParser;
    }

    private static Gson getPretyGson() {
        if(prettyGson == null) {
            prettyGson = new GsonBuilder().setPrettyPrinting().create();
        }
        return prettyGson;
    }
}
