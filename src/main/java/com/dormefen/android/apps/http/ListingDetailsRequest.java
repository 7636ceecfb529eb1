/*
 * Builds the URL for one listing's details and maps the JSON reply into a ListingDetailItem. The
 * static factory is the only way to create the request: it fills the listing id into a path read
 * from string resources, prefixed by the API host, then appends region, access token, optional
 * locale, unit settings and status filter as query parameters. Parsing is done by parseJson, which
 * reads the JSON as ListingDetails and wraps it with the application instance.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.ListingDetailItem;
import com.dormefen.android.apps.models.ListingDetails;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import java.io.IOException;
import java.util.Locale;

public class ListingDetailsRequest extends CachableRequest<ListingDetailItem> {

    private final static String REGION = "region";
    private final static String LOCALE = "locale";
    private final static String ACCESS_TOKEN = "access_token";
    private final static String FLOOR_AREA_UNITS = "_floorAreaUnits";
    private final static String LAND_AREA_UNITS = "_landAreaUnits";
    private final static String FLOOR_LENGTH_UNITS = "_floorLengthUnits";
    private final static String LAND_LENGTH_UNITS = "_landLengthUnits";
    private final static String STATUS_CODE = "status_code";
    private final static String UNITS_SQM = "sqm";
    private final static String UNITS_SQFT = "sqft";
    /**
     * Sent as one status_code value, so all three statuses are requested together.
     */
    private final static String ALL_STATUSES = "DRAFT,PAST,ACT";

    public static ListingDetailsRequest createInstance(final Context context, String id,
            final Response.Listener<ListingDetailItem> listener,
            final Response.ErrorListener errorListener) {
        // The path resource has a format slot that takes the listing id, and the API host is put
        // before the formatted path.
        String url = ServerConfig.getApiHost() + String.format(
                context.getString(R.string.API_LISTING_V1_DETAILS), id);
        Uri url_api_detail = Uri.parse(url);
        Uri.Builder builder = url_api_detail.buildUpon();
        // Lowercased with Locale.US so the region value does not change with the device's default
        // locale; a country of "SG" always becomes "sg".
        builder.appendQueryParameter(REGION, PGConfigApplication.getApplicationCountry(context)
        .toLowerCase(Locale.US));
        builder.appendQueryParameter(ACCESS_TOKEN, context.getString(
                R.string.APPLICATION_ACCESS_TOKEN));
        // The locale parameter is added only when the application country is "th" and a language
        // preference is stored.
        if (PGConfigApplication.getApplicationCountry(context).equalsIgnoreCase("th")) {
            String locale = UserPreferenceUtil.getDefaultLanguage(context);
            if (locale != null) {
                builder.appendQueryParameter(LOCALE, locale);
            }
        }

        // The four unit parameters are read from string resources, so their values come from the
        // app's resources rather than from the user's preferences.
        builder.appendQueryParameter(FLOOR_AREA_UNITS, context.getString(
                        R.string.API_FLOOR_AREA_UNIT_PARA))
                .appendQueryParameter(LAND_AREA_UNITS, context.getResources().getString(
                        R.string.API_LAND_AREA_UNIT_PARA))
                .appendQueryParameter(FLOOR_LENGTH_UNITS, context.getResources().getString(
                        R.string.API_FLOOR_LENGTH_UNIT_PARA))
                .appendQueryParameter(LAND_LENGTH_UNITS, context.getResources().getString(
                        R.string.API_LAND_LENGTH_UNIT_PARA))
                .appendQueryParameter(STATUS_CODE, ALL_STATUSES);

        // Uri.Builder percent-encodes each appended value, so the final string is ready to send as
        // it stands.
        url = builder.build().toString();
        return new ListingDetailsRequest(url, listener, errorListener);
    }

    private ListingDetailsRequest(final String url,
            final Response.Listener<ListingDetailItem> listener,
            final Response.ErrorListener errorListener) {
        super(url, ListingDetailItem.class, listener, errorListener);
    }

    @Override
    protected ListingDetailItem parseJson(String json) throws IOException {
        // Gson returns null for an empty body, and that case or a missing application instance
        // makes this method return null instead of throwing.
        ListingDetails response = gson.fromJson(json, ListingDetails.class);
        return response != null && ObroLioApplication.getInstance() != null ?
                new ListingDetailItem(ObroLioApplication.getInstance(),
                        new ListingDetailItem.Mapper(response)) : null;
    }
}
