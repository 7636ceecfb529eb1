package com.dormefen.android.sdk;

/**
 * This exception represents an error that occurred during an API call. It subclasses a
 * RuntimeException, indicating that it is a result of an unexpected state.
 */
public class GuruException extends RuntimeException {
    /** At least one timeout has occurred */
    public static final int TIMEOUT = 1;
    /** There was an IO error, likely a network error */
    public static final int IO = 2;
    /** There was an error in calling the API, likely a server side error */
    public static final int API = 3;
    /** Authentication and Authorisation error */
    public static final int AUTH = 4;

    /**
     * mCode holds the TIMEOUT, IO, API or AUTH category passed in; the HTTP status is kept
     * separately in mHttpResponseCode.
     */
    private final int mCode;
    private final int mHttpResponseCode;

    public GuruException(int type, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mCode = type;
        // 0 means no HTTP status is known, as for errors built from a thrown cause.
        mHttpResponseCode = 0;
    }

    public GuruException(int type, int httpCode, String detailMessage) {
        super(detailMessage);
        mCode = type;
        mHttpResponseCode = httpCode;
    }

    public int getCode() {
        return mCode;
    }

    public int getHttpResponseCode() {
        return mHttpResponseCode;
    }
}
