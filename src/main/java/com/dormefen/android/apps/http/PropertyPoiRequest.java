/*
 * Builds the request for the points of interest around one listing, expecting a JSON array of
 * PropertyPoi. It does not override parseJson, so the PropertyPoi[] class passed to the base
 * constructor drives parsing.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.PropertyPoi;

import java.util.Locale;

public class PropertyPoiRequest extends CachableRequest<PropertyPoi[]> {
    private static final String ACCESS_TOKEN = "access_token";
    private static final String COUNTRY = "country";
    private static final String PG_DATASET = "pgDataSet";

    public static PropertyPoiRequest createInstance(Context context, int listingId, Response.Listener<PropertyPoi[]> listener, Response.ErrorListener errorListener) {
        // The numeric listing id is prefixed before it goes into the POI path. For example,
        // listingId 123 becomes PG_123.
        String requestUrl = ServerConfig.getApiHost() + String.format(context.getString(R.string.API_CONDO_DIRECTORY_POI), "PG_" + listingId);

        Uri requestUri = Uri.parse(requestUrl);
        Uri.Builder uriBuilder = requestUri.buildUpon();
        // Lowercased with Locale.US so the country value does not depend on the device locale.
        uriBuilder.appendQueryParameter(COUNTRY, PGConfigApplication.getApplicationCountry(context).toLowerCase(Locale.US));
        uriBuilder.appendQueryParameter(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));
        uriBuilder.appendQueryParameter(PG_DATASET, String.valueOf(true));

        String url = uriBuilder.build().toString();

        return new PropertyPoiRequest(url, listener, errorListener);
    }

    private PropertyPoiRequest(String url, Response.Listener<PropertyPoi[]> listener, Response.ErrorListener errorListener) {
        super(url, PropertyPoi[].class, listener, errorListener, 30);
    }
}
