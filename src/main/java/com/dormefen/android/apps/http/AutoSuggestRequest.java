/*
 * Builds the location autocomplete request used by condo, residential and commercial search.
 * createInstance appends the query, a limit of 15, the lowercased app country as region, and an
 * include/exclude pair of type lists chosen by RequestType. It also appends the app access token
 * and, for Thailand only, a stored locale. The response is parsed as an AutoSuggestItem array and
 * cached for seven days. The constructor passes null for both listeners.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import java.util.Locale;

public class AutoSuggestRequest extends CachableRequest<AutoSuggestItem[]> {

    private static final String TAG = AutoSuggestRequest.class.getSimpleName();

    transient private static final String QUERY = "query";

    transient private static final String LIMIT = "limit";

    transient private static final String REGION = "region";

    transient private static final String OBJECT_TYPE_INCLUDE = "objectType";

    /**
     * Values for the objectType parameter; the residential list is the only one that adds
     * HDB_ESTATE, while the condo and commercial lists hold the same types.
     */
    transient private static final String OBJECT_TYPE_INCLUSION_CONDO = "REGION,DISTRICT,AREA,NEIGHBOURHOOD,SUBNEIGHBOURHOOD,PROPERTY,MRT_STATION,SCHOOL," +
            "TRANSPORTATION";
    transient private static final String OBJECT_TYPE_INCLUSION_RESIDENTIAL = "REGION,DISTRICT,AREA,NEIGHBOURHOOD,SUBNEIGHBOURHOOD,PROPERTY," +
            "MRT_STATION,SCHOOL,TRANSPORTATION,HDB_ESTATE";
    transient private static final String OBJECT_TYPE_INCLUSION_COMMERCIAL = "REGION,DISTRICT,AREA,NEIGHBOURHOOD,SUBNEIGHBOURHOOD,PROPERTY,MRT_STATION," +
            "SCHOOL,TRANSPORTATION";

    /**
     * The key itself ends in "!", so the request carries a parameter literally named
     * propertyTypeGroup! whose value is the exclusion list.
     */
    transient private static final String PROPERTY_TYPE_GROUP_EXCLUDE = "propertyTypeGroup!";

    transient private static final String PROPERTY_TYPE_GROUP_INCLUDE = "propertyTypeGroup";

    /**
     * Condo excludes every listed group except CONDO, residential excludes only COMMERCIAL and
     * OTHERS, and commercial excludes the residential groups.
     */
    transient private static final String PROPERTY_TYPE_GROUP_EXCLUSION_CONDO = "LANDED,HDB,BUNGALOW,TERRACED,TOWNHOUSE,APARTMENT,VACATION,COMMERCIAL,OTHERS";
    transient private static final String PROPERTY_TYPE_GROUP_EXCLUSION_RESIDENTIAL = "COMMERCIAL,OTHERS";
    transient private static final String PROPERTY_TYPE_GROUP_EXCLUSION_COMMERCIAL = "CONDO,LANDED,HDB,BUNGALOW,TERRACED,TOWNHOUSE,APARTMENT,VACATION";

    private static final String LOCALE = "locale";

    private static final String ACCESS_TOKEN = "access_token";

    /**
     * Selects which objectType list and propertyTypeGroup! exclusion list createInstance appends.
     */
    public enum RequestType {
        Condo,
        ResidentialSearch,
        CommercialSearch
    }

    public static AutoSuggestRequest createInstance(Context context, String query, RequestType requestType) {

        // URL
        String url = ServerConfig.getApiHost()
                + context.getString(R.string.API_CONDO_DIRECTORY_AUTOCOMPLETE);
        final Uri uri = Uri.parse(url);
        final Uri.Builder uriBuilder = uri.buildUpon();

        uriBuilder.appendQueryParameter(QUERY, query);
        uriBuilder.appendQueryParameter(LIMIT, String.valueOf(15));
        // Lowercased with Locale.US so the result does not depend on the device locale.
        uriBuilder.appendQueryParameter(REGION, PGConfigApplication.getApplicationCountry(context).toLowerCase(Locale.US));

        // A null requestType throws NullPointerException at this switch; each enum value appends
        // exactly two parameters.
        switch (requestType) {
            case Condo:
                uriBuilder.appendQueryParameter(OBJECT_TYPE_INCLUDE, OBJECT_TYPE_INCLUSION_CONDO);
                uriBuilder.appendQueryParameter(PROPERTY_TYPE_GROUP_EXCLUDE, PROPERTY_TYPE_GROUP_EXCLUSION_CONDO);
                break;
            case ResidentialSearch:
                uriBuilder.appendQueryParameter(OBJECT_TYPE_INCLUDE, OBJECT_TYPE_INCLUSION_RESIDENTIAL);
                uriBuilder.appendQueryParameter(PROPERTY_TYPE_GROUP_EXCLUDE, PROPERTY_TYPE_GROUP_EXCLUSION_RESIDENTIAL);
                break;
            case CommercialSearch:
                uriBuilder.appendQueryParameter(OBJECT_TYPE_INCLUDE, OBJECT_TYPE_INCLUSION_COMMERCIAL);
                uriBuilder.appendQueryParameter(PROPERTY_TYPE_GROUP_EXCLUDE, PROPERTY_TYPE_GROUP_EXCLUSION_COMMERCIAL);
                break;
        }

        // The token comes from a string resource and is sent as a query parameter.
        String accessToken = context.getString(R.string.APPLICATION_ACCESS_TOKEN);
        uriBuilder.appendQueryParameter(ACCESS_TOKEN, accessToken);


        // The locale parameter is sent only for Thailand, and only when a language preference is
        // stored.
        if (PGConfigApplication.getApplicationCountry(context).equalsIgnoreCase("th")) {

            // Sent exactly as stored, not lowercased as in the news requests.
            String locale = UserPreferenceUtil.getDefaultLanguage(context);

            if (locale != null) {
                uriBuilder.appendQueryParameter(LOCALE, locale);
            }

        }

        // The URL now holds every parameter, including the encoded access token.
        url = uriBuilder.build().toString();

        // keep the access token out of the log
        LogUtils.d(TAG, url.replace(Uri.encode(accessToken), "***"));

        return new AutoSuggestRequest(url);
    }

    private AutoSuggestRequest(String url) {
        // Both listeners are null; DEFAULT_MAX_AGE_DAYS_MEDIUM sets a seven-day max-age header.
        super(url, AutoSuggestItem[].class, null, null, DEFAULT_MAX_AGE_DAYS_MEDIUM);
    }
}
