/*
 * The factory encodes the coordinates and key as query parameters. CachableRequest keeps the
 * answer for DEFAULT_MAX_AGE_DAYS_LONG. parseJson binds the body to GeocodeAddress and keeps only
 * the first result's address.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.GeocodeAddress;

import java.io.IOException;

/**
 * Reverse geocoding: the listener receives the formatted address of the first result, or null
 * when there is none.
 */
public class GeocodeRequest extends CachableRequest<String> {

    private static final String QUERY_LATLNG = "latlng";
    private static final String QUERY_KEY = "key";

    public static GeocodeRequest createInstance(Context context, double latitude, double longitude,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        final Uri.Builder builder = Uri.parse(context.getString(R.string.GOOGLE_MAPS_API_HOST)
                + context.getString(R.string.API_GOOGLE_GEOCODE)).buildUpon();
        // Doubles are joined with a comma; for example, 1.3 and 103.8 become "1.3,103.8", and the
        // builder percent-encodes the comma.
        builder.appendQueryParameter(QUERY_LATLNG, latitude + "," + longitude);
        builder.appendQueryParameter(QUERY_KEY, "YOUR_GOOGLE_PLACES_API_KEY");
        return new GeocodeRequest(builder.build().toString(), listener, errorListener);
    }

    private GeocodeRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // String.class is passed as the type, but parseJson is overridden, so the base Gson
        // binding is not used.
        super(url, String.class, listener, errorListener, DEFAULT_MAX_AGE_DAYS_LONG);
    }

    @Override
    protected String parseJson(String json) throws IOException {
        GeocodeAddress address = gson.fromJson(json, GeocodeAddress.class);
        // An empty body, a missing results list or an empty one all give the listener null.
        if (address == null || address.getResults() == null || address.getResults().isEmpty()) {
            return null;
        }
        return address.getResults().get(0).getAddress();
    }
}
