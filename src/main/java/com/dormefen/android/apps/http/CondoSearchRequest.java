/*
 * Builds condo directory search requests. Builder keeps query parameters in a map: the constructor
 * sets fixed defaults, and setters or a chosen AutoSuggestItem add filters. createRequest then
 * adds a language for Thailand and appends every entry to the search URL. Each key appears once,
 * so a later value replaces an earlier one. Response handling and the CondoList type come from
 * NetworkAwareRequest.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.PGConfigApplication;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.models.CondoList;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.dormefen.android.apps.http.Response;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CondoSearchRequest extends NetworkAwareRequest<CondoList> {

    /**
     * Package-private; callers obtain requests through Builder.createRequest.
     */
    CondoSearchRequest(String url, Response.Listener<CondoList> listener,
                       Response.ErrorListener errorListener) {
        super(url, CondoList.class, listener, errorListener);
    }

    public static class Builder {

        private static final String META_DATA = "metadata";

        private static final String IS_PRIMARY_BUILDING = "isPrimaryBuilding";

        private static final String LIMIT = "limit";

        private static final String DISTRICT_CODE = "districtCode";

        private static final String REGION_CODE = "regionCode";

        private static final String AREA_CODE = "areaCode";

        private static final String ACCESS_TOKEN = "access_token";

        private static final String PG_DATASET = "pgDataSet";

        private static final String LATITUDE = "latitude";

        private static final String LONGITUDE = "longitude";

        private static final String SEARCH_RADIUS = "radiusKm";

        private static final String STREET = "streetName1";

        private static final String TYPE_GROUP = "typeGroup";

        private static final String COUNTRY = "country";

        private static final String LANGUAGE = "lang";

        private static final String LANGUAGE_THAI = "th";

        /**
         * A HashMap keeps one value per key and has no fixed iteration order, so the order of
         * parameters in the URL is not defined.
         */
        private final Map<String, String> mParams = new HashMap<String, String>();

        /**
         * Kept so that createRequest can read the host path resource and the app country later.
         */
        private Context mContext;

        public Builder(Context context) {

            mContext = context;

            mParams.put(META_DATA, "true");
            mParams.put(IS_PRIMARY_BUILDING, "true");
            // Asks for at most 30 results per search.
            mParams.put(LIMIT, String.valueOf(30));

            // typeGroup=N is sent for every country except Indonesia ("id").
            if (!PGConfigApplication.getApplicationCountry(mContext).equalsIgnoreCase("id")) {
                mParams.put(TYPE_GROUP, "N");
            }

            // The app access token travels in the query string, like the other parameters.
            mParams.put(ACCESS_TOKEN, context.getString(R.string.APPLICATION_ACCESS_TOKEN));
            mParams.put(PG_DATASET, String.valueOf(true));
            mParams.put(COUNTRY, PGConfigApplication.getApplicationCountry(context));

        }

        /**
         * These setters ignore null or empty input, so any earlier value for the key stays.
         */
        private void setDistrictCode(String districtCode) {
            if (!TextUtils.isEmpty(districtCode)) {
                mParams.put(DISTRICT_CODE, districtCode);
            }
        }

        private void setStreetCode(String street) {
            if (!TextUtils.isEmpty(street)) {
                mParams.put(STREET, street);
            }
        }

        private void setRegionCode(String region) {
            if (!TextUtils.isEmpty(region)) {
                mParams.put(REGION_CODE, region);
            }
        }

        private void setAreaCode(String area) {
            if (!TextUtils.isEmpty(area)) {
                mParams.put(AREA_CODE, area);
            }
        }

        /**
         * Overwrites both coordinates without a range check; e.g. 1.3 and 103.8 become "1.3" and
         * "103.8".
         */
        public void setLocation(double latitude, double longitude) {
            mParams.put(LATITUDE, String.valueOf(latitude));
            mParams.put(LONGITUDE, String.valueOf(longitude));
        }

        /**
         * A radius of zero or less is ignored, which keeps an earlier radius or sends none.
         */
        public void setRadius(double kilometers) {
            if (kilometers > 0) {
                mParams.put(SEARCH_RADIUS, String.valueOf(kilometers));
            }
        }

        /**
         * Turns one suggestion into one filter. Coordinates are returned only for transportation,
         * school or MRT station items that have both latitude and longitude; otherwise the result
         * is null. A null type or an unlisted type adds nothing. Filters from earlier calls remain
         * in the map, so calling this with different types combines them.
         */
        public LatLng setAutoSuggestData(AutoSuggestItem autoSuggestData) {

            LatLng latLng = null;

            AutoSuggestItem.ObjectType objectType = autoSuggestData.getObjectType();
            if (objectType != null) {
                switch (objectType) {
                    // District, region and area use the object id, while a street uses its display
                    // text as streetName1.
                    case DISTRICT:
                        setDistrictCode(autoSuggestData.getObjectId());
                        break;
                    case STREET:
                        setStreetCode(autoSuggestData.getDisplayText());
                        break;
                    case TRANSPORTATION:
                    case SCHOOL:
                    case MRT_STATION:
                        if (autoSuggestData.getLatitude() != null && autoSuggestData.getLongitude() != null) {

                            // The null checks above make this unboxing safe from
                            // NullPointerException.
                            double latitude = autoSuggestData.getLatitude();
                            double longitude = autoSuggestData.getLongitude();
                            setLocation(latitude, longitude);
                            latLng = new LatLng(latitude, longitude);
                        }
                        break;
                    case REGION:
                        setRegionCode(autoSuggestData.getObjectId());
                        break;
                    case AREA:
                        setAreaCode(autoSuggestData.getObjectId());
                        break;
                }
            }

            return latLng;
        }

        public CondoSearchRequest createRequest(Response.Listener<CondoList> listener,
                                                Response.ErrorListener errorListener) {
            String url = ServerConfig.getApiHost()
                    + mContext.getString(R.string.API_CONDO_DIRECTORY_SEARCH);

            final Uri uri = Uri.parse(url);
            final Uri.Builder uriBuilder = uri.buildUpon();

            // For Thailand, lang is the stored preference or "th" by default; it goes into
            // mParams, so it stays for later createRequest calls.
            if (PGConfigApplication.getApplicationCountry(mContext).equalsIgnoreCase("th")) {
                String currentLanguage = UserPreferenceUtil
                        .getDefaultLanguage(mContext);
                if (currentLanguage != null) {
                    mParams.put(LANGUAGE, currentLanguage);
                } else {
                    mParams.put(LANGUAGE, LANGUAGE_THAI);
                }

            }

            // Each stored key/value pair becomes one query parameter, appended in map order.
            Iterator<String> it = mParams.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                uriBuilder.appendQueryParameter(key, mParams.get(key));
            }

            return new CondoSearchRequest(uriBuilder.toString(), listener, errorListener);
        }
    }

}
