package com.dormefen.android.sdk;

/**
 * Callback interface for API calls. Called upon completion of an API request.
 * @param <T> type of the response's payload.
 */
public interface GuruCallback<T> {

    /**
     * Called when an exception occurred during the call, which can include network errors,
     * errors during response processing and server side errors. The exception's type
     * contains details of the error.
     * @param guruException the exception that occurred.
     */
    public void onError(GuruException guruException);

    /**
     * Called on successful completion of the API call.
     * @param result the response payload.
     */
    public void onResult(T result);
}
