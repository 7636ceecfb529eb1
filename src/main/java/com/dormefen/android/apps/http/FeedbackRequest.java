/*
 * Chained add calls fill mParams. create() then wraps the fields in an anonymous LegacyGsonRequest
 * whose getPayload returns them, and the answer is bound to GenericResponse.
 */
package com.dormefen.android.apps.http;

import android.content.Context;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.GenericResponse;

/**
 * Collects the fields of an app feedback and creates the legacy POST that sends them.
 */
public class FeedbackRequest {

    private final String mUrl;
    private final Response.Listener<GenericResponse> mListener;
    private final Response.ErrorListener mErrorListener;
    private final GsonRequest.RequestParams mParams = new GsonRequest.RequestParams();

    public FeedbackRequest(Context context, Response.Listener<GenericResponse> listener,
            Response.ErrorListener errorListener) {
        mUrl = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_FEEDBACK);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public FeedbackRequest addName(String name) {
        mParams.put("name", name);
        return this;
    }

    public FeedbackRequest addEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    /**
     * The rating is sent as a whole number, e.g. 4.0 as "4".
     */
    public FeedbackRequest addMessage(String message, float rating) {
        mParams.put("message", message);
        // Math.round rounds halves up, so 3.5 is sent as "4" and 2.4 as "2".
        mParams.put("rating", String.valueOf(Math.round(rating)));
        return this;
    }

    public GsonRequest<GenericResponse> create() {
        // The same params object is captured, not copied. Add calls made after create() still
        // change the request's payload.
        final GsonRequest.RequestParams params = mParams;
        return new LegacyGsonRequest<GenericResponse>(GsonRequest.Method.POST, mUrl,
                GenericResponse.class, mListener, mErrorListener) {
            @Override
            protected RequestParams getPayload() {
                return params;
            }
        };
    }
}
