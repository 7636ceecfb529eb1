package com.dormefen.android.apps.http;

import android.content.Context;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.GenericResponse;

/**
 * Ends the legacy session. Nobody listens for the answer.
 */
public class LogoutRequest extends LegacyGsonRequest<GenericResponse> {

    public static LogoutRequest createInstance(Context context) {
        String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_LOGOUT);
        return new LogoutRequest(url);
    }

    private LogoutRequest(String url) {
        // A listener is set so that HttpClient sends the request; the answer is ignored.
        super(Method.GET, url, GenericResponse.class, response -> { }, null);
    }
}
