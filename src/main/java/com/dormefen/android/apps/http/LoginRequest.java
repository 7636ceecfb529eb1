/*
 * The factory builds the legacy login URL, and the constructor writes both credentials into the
 * payload that getPayload returns for the POST. The answer is bound to User.
 */
package com.dormefen.android.apps.http;

import android.content.Context;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.User;

/**
 * Logs in on the legacy host. The answer sets the session cookie used by later legacy requests.
 */
public class LoginRequest extends LegacyGsonRequest<User> {

    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";

    /**
     * Field initializers run after super() and before the rest of the constructor body, so the
     * puts in the constructor land in this object.
     */
    private final RequestParams mParams = new RequestParams();

    public static LoginRequest createInstance(Context context, String email, String password,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_LOGIN);
        return new LoginRequest(url, email, password, listener, errorListener);
    }

    private LoginRequest(String url, String email, String password,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, User.class, listener, errorListener);
        // The keys are fixed constants; an email or password of null is stored as given.
        mParams.put(EMAIL, email);
        mParams.put(PASSWORD, password);
    }

    @Override
    protected RequestParams getPayload() {
        return mParams;
    }
}
