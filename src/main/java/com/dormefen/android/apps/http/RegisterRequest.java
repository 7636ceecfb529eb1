/*
 * Builds a POST request to the legacy register address, whose answer is parsed into a User. The
 * constructor is private, so createInstance is the only way to get one. It fills the form fields
 * before returning the request, and getPayload hands those fields to the base request.
 */
package com.dormefen.android.apps.http;

import android.content.Context;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.User;

/**
 * Creates an account on the legacy host; "subscribe" is sent as 1 or 0.
 */
public class RegisterRequest extends LegacyGsonRequest<User> {

    /**
     * Filled only by createInstance and returned unchanged by getPayload.
     */
    private final RequestParams mParams = new RequestParams();

    public static RegisterRequest createInstance(Context context, String firstName, String lastName,
            String email, String mobile, String password, boolean subscribe,
            Response.Listener<User> listener, Response.ErrorListener errorListener) {
        // The address is the legacy host followed by the path in the API_REGISTER string resource.
        String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_REGISTER);
        RegisterRequest request = new RegisterRequest(url, listener, errorListener);
        request.mParams.put("first_name", firstName);
        request.mParams.put("last_name", lastName);
        request.mParams.put("email", email);
        request.mParams.put("mobile", mobile);
        request.mParams.put("password", password);
        // For example, subscribe true is sent as "1" and false as "0".
        request.mParams.put("subscribe", subscribe ? "1" : "0");
        return request;
    }

    private RegisterRequest(String url, Response.Listener<User> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, User.class, listener, errorListener);
    }

    @Override
    protected RequestParams getPayload() {
        return mParams;
    }
}
