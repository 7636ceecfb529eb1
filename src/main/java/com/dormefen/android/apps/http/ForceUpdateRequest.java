/*
 * GETs the force-update URL and overrides parseResponse, so the body is read as plain text rather
 * than parsed as JSON.
 */
package com.dormefen.android.apps.http;

import android.content.Context;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;

import java.io.IOException;

/**
 * Reads the minimum supported app version, a plain text body such as "2.100.0".
 */
public class ForceUpdateRequest extends GsonRequest<String> {

    public static ForceUpdateRequest createInstance(Context context, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        String url = ServerConfig.getForceUpdateHost() + context.getString(R.string.API_FORCE_UPDATE);
        return new ForceUpdateRequest(url, listener, errorListener);
    }

    private ForceUpdateRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // A GET has no form, so the payload is null.
        super(Method.GET, url, String.class, null, listener, errorListener);
    }

    @Override
    protected String parseResponse(okhttp3.Response response) throws IOException {
        // Trimming removes surrounding whitespace; for example, "2.100.0\n" becomes "2.100.0".
        return response.body().string().trim();
    }
}
