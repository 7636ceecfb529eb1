/*
 * The factory builds the legacy URL, constructs the request and then writes the email into its
 * payload. getPayload returns that payload for the POST, and the answer is bound to User.
 */
package com.dormefen.android.apps.http;

import android.content.Context;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.User;

/**
 * Asks the legacy host to send a new password to the given email.
 */
public class ForgetPasswordRequest extends LegacyGsonRequest<User> {

    private final RequestParams mParams = new RequestParams();

    public static ForgetPasswordRequest createInstance(Context context, String email,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_FORGET_PASSWORD);
        ForgetPasswordRequest request = new ForgetPasswordRequest(url, listener, errorListener);
        // The factory may set the private field because it belongs to the same class. The email is
        // only sent if it is set before the request goes out.
        request.mParams.put("email", email);
        return request;
    }

    private ForgetPasswordRequest(String url, Response.Listener<User> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, User.class, listener, errorListener);
    }

    @Override
    protected RequestParams getPayload() {
        return mParams;
    }
}
