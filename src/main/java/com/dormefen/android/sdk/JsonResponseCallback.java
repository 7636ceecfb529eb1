package com.dormefen.android.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.Reader;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;

/**
 * Parses API responses and forwards the results to a {@link GuruCallback} on the given executor.
 * @param <T> type of the response's payload.
 */
public class JsonResponseCallback<T> {
    private final GuruCallback<? super T> callback;
    private final Executor executor;
    private final Gson gson;
    /**
     * The type Gson parses into; it needs a constructor Gson can call, such as the no-argument one
     * in AgentImpl.
     */
    private final Class<T> clazz;

    /**
     * Create an instance with the default Gson
     */
    public JsonResponseCallback(Executor executor, GuruCallback<? super T> callback, Class<T> clazz) {
        this(executor, callback, clazz, new GsonBuilder().create());
    }

    /**
     * Create an instance with a customised Gson
     */
    public JsonResponseCallback(Executor executor, GuruCallback<? super T> callback, Class<T> clazz, Gson gson) {
        this.executor = executor;
        this.callback = callback;
        this.gson = gson;
        this.clazz = clazz;
    }

    /**
     * Called upon receiving a successful API call
     */
    public void onSuccess(Reader body) {
        try {
            // An empty body makes Gson return null, and that null is passed to onResult as it is.
            final T responseObject = gson.fromJson(body, clazz);
            notifySuccess(responseObject);
        } catch (JsonParseException e) {
            // Gson wraps read errors from the body stream in a JsonParseException. A socket
            // timeout while the body is streaming is reported as TIMEOUT; malformed JSON and other
            // read errors are reported as API.
            if (e.getCause() instanceof SocketTimeoutException) {
                notifyError(new GuruException(GuruException.TIMEOUT, e.getMessage(), e));
            } else {
                notifyError(new GuruException(GuruException.API, e.getMessage(), e));
            }
        }
    }

    /**
     * Called upon receiving a failed API call
     */
    public void onFailure(final GuruException e) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                notifyError(e);
            }
        });
    }

    /**
     * Executes success callback
     */
    private void notifySuccess(final T response) {
        // Not invoked directly, so the GuruCallback runs on whatever thread the configured
        // executor uses.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(response);
            }
        });
    }

    /**
     * Executes error callback
     */
    private void notifyError(final GuruException error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
