package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.util.LogUtils;

import java.io.IOException;

/**
 * Checks whether the site is under maintenance; a redirect (302) answer means it is.
 */
public class SiteMaintenanceRequest extends CachableRequest<Boolean> {

    private static final String PARAMS = "params";
    private static final String PARAMS_PROPERTY_TYPE_GROUP = "RD_PROPERTYTYPE_GROUP";

    public static SiteMaintenanceRequest createInstance(Context context, Response.Listener<Boolean> listener) {
        String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_SITE_MAINTENANCE);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Gives a URL ending in ?params=RD_PROPERTYTYPE_GROUP.
        builder.appendQueryParameter(PARAMS, PARAMS_PROPERTY_TYPE_GROUP);
        String apiUrl = builder.build().toString();
        LogUtils.v(SiteMaintenanceRequest.class.getSimpleName(), apiUrl);
        // A failed check is passed on as false, the same answer as "not under maintenance".
        return new SiteMaintenanceRequest(apiUrl, error -> listener.onResponse(false), listener);
    }

    private SiteMaintenanceRequest(String url, Response.ErrorListener errorListener, Response.Listener<Boolean> listener) {
        super(url, Boolean.class, listener, errorListener);
    }

    @Override
    protected Boolean parseResponse(okhttp3.Response response) throws IOException {
        // Only an exact 302 means maintenance. OkHttp follows it, so it is the prior response of
        // the page it leads to. Any other status, including 200 or other redirects, yields false.
        return response.code() == 302
                || (response.priorResponse() != null && response.priorResponse().code() == 302);
    }
}
