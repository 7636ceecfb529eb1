package com.dormefen.android.apps.http;

/**
 * Callbacks of a {@link GsonRequest}; {@link HttpClient} calls them on the main thread.
 */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(Throwable error);
    }
}
