/*
 * Builds legacy-API requests that list, save and bulk-delete saved search alerts, translating
 * between the server's flat snake_case alert fields and SearchCriteria. On the list path, each
 * Alert is serialized to a JsonObject. Its property type is turned into a market, a price label is
 * added, comma-separated strings are split into arrays, keys are renamed through
 * PARAM_MAPPINGS_GET, and the result is read back as SearchCriteria. On the save path, the
 * criteria go the other way: psf keys are renamed, lists and strings are copied into the payload,
 * and beds and location are added. The list and save builders return null when no user is logged
 * in.
 */
package com.dormefen.android.apps.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.dormefen.android.apps.ObroLioApplication;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.models.BaseSearchCriteria;
import com.dormefen.android.apps.models.ReferenceData;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This request is to get, post and delete alerts.
 */
public class AlertRequest {

    /**
     * These are server field names whose comma-separated string values become JSON arrays in
     * toCriteria. The split runs before the renaming, so district_codes is split first and only
     * then moved to district_code.
     */
    static final Set<String> ARRAY_TYPES_GET = new HashSet<>(Arrays.asList("property_type_code", "furnishing", "tenure",
            "lease_term", "area_code", "hdb_estate", "hdb_type", "district_codes"));

    /**
     * Criteria fields posted as lists of strings. district_code is absent here and appears in
     * STRING_TYPES_POST, so it is posted as one comma-joined string.
     */
    private static final Set<String> ARRAY_TYPES_POST = new HashSet<>(Arrays.asList("property_type_code", "furnishing",
            "tenure", "lease_term", "area_code", "hdb_estate", "hdb_type"));

    /**
     * Criteria fields posted as a single string. An array value is joined with commas, for example
     * ["a","b"] becomes "a,b".
     */
    private static final Set<String> STRING_TYPES_POST = new HashSet<>(Arrays.asList("listing_type",
            "listing_sub_type", "property_type", "minprice", "maxprice", "minbed", "maxbed", "minsize", "maxsize",
            "minsize_land", "maxsize_land", "mintop", "maxtop", "freetext", "minpsf", "maxpsf", "district_code",
            "tracker", "region_code", "property_id"));

    /**
     * Each pair maps a server key (first) to a criteria key (second). No target is also a source,
     * so the set's unordered iteration cannot chain two renames.
     */
    static final Set<Pair<String, String>> PARAM_MAPPINGS_GET = new HashSet<>(Arrays.asList(
            new Pair<>("min_price", "minprice"), new Pair<>("max_price", "maxprice"),
            new Pair<>("min_bed", "minbed"), new Pair<>("max_bed", "maxbed"),
            new Pair<>("min_size", "minsize"), new Pair<>("max_size", "maxsize"),
            new Pair<>("min_land_size", "minsize_land"), new Pair<>("max_land_size", "maxsize_land"),
            new Pair<>("min_psf", "minPricePerArea"), new Pair<>("max_psf", "maxPricePerArea"),
            new Pair<>("min_constructed", "mintop"), new Pair<>("max_constructed", "maxtop"),
            new Pair<>("keywords", "freetext"), new Pair<>("district_codes", "district_code")));

    /**
     * Reverses only the psf renaming from PARAM_MAPPINGS_GET. The other posted keys, such as
     * minprice, already use the server's names.
     */
    private static final Set<Pair<String, String>> PARAM_MAPPINGS_POST = new HashSet<>(Arrays.asList(
            new Pair<>("minPricePerArea", "minpsf"), new Pair<>("maxPricePerArea", "maxpsf")));

    /**
     * Key under which createDeleteRequest posts the set of alert ids.
     */
    private static final String ALERT_ID = "alert_id";
    private static final String MIN_PRICE = "min_price";
    private static final String MAX_PRICE = "max_price";
    private static final String MIN_BED = "min_bed";
    private static final String MAX_BED = "max_bed";
    private static final String MIN_SIZE = "min_size";
    private static final String MAX_SIZE = "max_size";
    private static final String MIN_LAND_SIZE = "min_land_size";
    private static final String MAX_LAND_SIZE = "max_land_size";
    private static final String MIN_PSF = "min_psf";
    private static final String MAX_PSF = "max_psf";
    private static final String MIN_CONSTRUCTED = "min_constructed";
    private static final String MAX_CONSTRUCTED = "max_constructed";
    private static final String KEYWORDS = "keywords";
    private static final String DISTRICT_CODES = "district_codes";
    private static final String MINPSF = "minpsf";
    private static final String MAXPSF = "maxpsf";
    private static final String TRACKER = "tracker";
    /**
     * Display-label keys that toCriteria adds to the JSON before it becomes SearchCriteria.
     */
    private static final String PROPERTY_TYPE_LABEL = "propertyTypeLabel";
    private static final String PRICE_LABEL = "priceLabel";

    /**
     * Payload keys for a geo search, written only when the criteria carry a search range.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String DISTANCE = "distance";

    /**
     * Get list of alerts
     *
     * @param context
     * @param listener
     * @param errorListener
     * @return
     */
    public static LegacyGsonRequest<List<SearchCriteria>> createGetRequest(final Context context,
                                                                           Response.Listener<List<SearchCriteria>> listener, Response.ErrorListener errorListener) {
        // Stays null when no user is logged in, so callers must check for null before sending.
        LegacyGsonRequest<List<SearchCriteria>> request = null;
        if (UserPreferenceUtil.isUserLoggedIn(context)) {
            String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_LISTING_SEARCH_LIST);
            request = new LegacyGsonRequest<List<SearchCriteria>>(context, url, null, listener, errorListener) {
                @Override
                protected boolean hasCustomJsonParsing() {
                    return true;
                }

                @Override
                protected List<SearchCriteria> parseJson(String json) throws IOException {
                    List<SearchCriteria> data = new ArrayList<>();
                    // An absent or null "alerts" array gives an empty list, not an error. The gson
                    // instance here is inherited from the superclass.
                    Alerts alerts = gson.fromJson(json, Alerts.class);
                    if (alerts.alerts != null) {
                        for (Alert alert : alerts.alerts) {
                            data.add(alert.toCriteria());
                        }
                    }
                    return data;
                }
            };
        }
        return request;
    }

    /**
     * Post an alert
     *
     * @param context
     * @param criteria
     * @param listener
     * @param errorListener
     * @return
     */
    public static LegacyGsonRequest<Boolean> createPostRequest(Context context, SearchCriteria criteria, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        LegacyGsonRequest<Boolean> request = null;
        if (UserPreferenceUtil.isUserLoggedIn(context)) {
            String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_LISTING_SEARCH_SAVE);

            // The payload is built once, when the request is created, from the criteria as they
            // are at that moment.
            final GsonRequest.RequestParams payload = createPayload(new GsonRequest.RequestParams(), criteria);
            request = new LegacyGsonRequest<Boolean>(1, url, Boolean.class, listener, errorListener) {
                @Override
                protected boolean hasCustomJsonParsing() {
                    return true;
                }

                @Override
                protected Boolean parseJson(String json) throws IOException {
                    // The response body is ignored, and any reply that reaches parsing yields
                    // true.
                    return true;
                }

                @Override
                protected GsonRequest.RequestParams getPayload() {
                    return payload;
                }
            };
        }
        return request;

    }

    /**
     * Delete a alert
     *
     * @param context
     * @param alertIds
     * @param listener
     * @param errorListener
     * @return
     */
    public static LegacyGsonRequest<Boolean> createDeleteRequest(Context context, Set<String> alertIds, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // Unlike the list and save builders, this one does not check the login state. It throws on
        // a null or empty set instead.
        if (alertIds == null || alertIds.isEmpty()) {
            throw new IllegalArgumentException("alertIds cannot be null or empty");
        }
        // Copying the ids means later changes to the caller's set do not alter the posted payload.
        final Set<String> alertIds1 = new HashSet<>(alertIds);
        String url = ServerConfig.getLegacyApiHost() + context.getString(R.string.API_BULK_DELETE);
        final GsonRequest.RequestParams params = new GsonRequest.RequestParams();
        params.put(ALERT_ID, alertIds1);
        return new LegacyGsonRequest<Boolean>(1, url, Boolean.class, listener, errorListener) {
            @Override
            protected boolean hasCustomJsonParsing() {
                return true;
            }

            @Override
            protected Boolean parseJson(String json) throws IOException {
                return true;
            }

            @Override
            protected GsonRequest.RequestParams getPayload() {
                return params;
            }
        };
    }

    private static GsonRequest.RequestParams createPayload(GsonRequest.RequestParams payload, SearchCriteria criteria) {

        // Serializing through the BaseSearchCriteria type keeps only that type's fields. Gson's
        // default builder omits null fields, so an unset field has no key at all.
        JsonObject json = new GsonBuilder().create().toJsonTree(criteria, BaseSearchCriteria.class).getAsJsonObject();

        for (Pair<String, String> pair : PARAM_MAPPINGS_POST) {
            // When the source key is missing, get returns null and add stores JsonNull.
            // getAsString then yields null for it, so no minpsf or maxpsf is posted.
            json.add(pair.second, json.get(pair.first));
            json.remove(pair.first);
        }

        // Some params are named arrays, for POST, they need to be unnamed arrays
        for (String arrayName : ARRAY_TYPES_POST) {
            JsonArray array = json.getAsJsonArray(arrayName);
            if (array != null) {
                List<String> data = new ArrayList<>();
                // getAsString drops null and non-primitive elements, so only string-convertible
                // entries reach the posted list.
                for (JsonElement element : array) {
                    String str = getAsString(element);
                    if (str != null) {
                        data.add(str);
                    }
                }
                payload.put(arrayName, data);
            }
        }

        // Handle string params, joining arrays with commas
        for (String property : STRING_TYPES_POST) {
            // A value may be either an array or a primitive. A missing key or JsonNull leaves
            // value null, and that property is left out of the payload.
            JsonArray array = getAsArray(json.get(property));
            String value;
            if (array != null) {
                List<String> strings = new ArrayList<>();
                for (JsonElement element : array) {
                    strings.add(element.getAsString());
                }
                value = StringUtils.join(",", strings);
            } else {
                value = getAsString(json.get(property));
            }

            if (value != null) {
                payload.put(property, value);
            }
        }

        // These run after the string loop, which may already have put minbed and maxbed from the
        // criteria fields. The beds list is written afterwards.
        createBedPayload(payload, criteria);
        createLocationPayload(payload, criteria);

        return payload;
    }

    /**
     * Create bed payload for POST to backend.
     *
     * @param payload to be sent
     * @param cs      the search criteria
     */
    private static void createBedPayload(GsonRequest.RequestParams payload, SearchCriteria cs) {
        // The beds list is sorted in place by string order, which matches numeric order only for
        // single-digit counts. For example, ["3","1","5"] becomes ["1","3","5"], giving minbed 1
        // and no maxbed.
        List<String> beds = cs.getBeds();
        if (beds != null && !beds.isEmpty()) {
            Collections.sort(beds);
            payload.put("minbed", beds.get(0));

            if (beds.size() > 0) {
                // "5" is the open top of the range, so no maxbed is sent. For example, ["2","5"]
                // sends minbed 2 only, and a single entry below "5" is sent as both minbed and maxbed.
                if (!"5".equalsIgnoreCase(beds.get(beds.size() - 1))) {
                    payload.put("maxbed", beds.get(beds.size() - 1));
                }
            }
        }
    }

    /**
     * Create location payload for POST to backend
     *
     * @param payload
     * @param criteria
     */
    private static void createLocationPayload(GsonRequest.RequestParams payload, SearchCriteria criteria) {
        // Latitude and longitude are sent as strings. All three keys are sent only when a geo
        // range is set.
        if (criteria.hasGeoSearchRange()) {
            payload.put(LATITUDE, String.valueOf(criteria.getCenterLatitude()));
            payload.put(LONGITUDE, String.valueOf(criteria.getCenterLongitude()));
            payload.put(DISTANCE, criteria.getDistance());
        }
    }

    /**
     * Returns null for a missing key, JsonNull, an array or an object. Only JSON primitives
     * produce a string.
     */
    static String getAsString(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive().getAsString() : null;
    }

    /**
     * Returns null unless the element is a JSON array, so callers can fall back to treating the
     * value as a single string.
     */
    static JsonArray getAsArray(JsonElement element) {
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * Gson target for the list response, which holds the alerts under an "alerts" key.
     */
    private static class Alerts {
        private Alert[] alerts;
    }

    /**
     * One alert as the server sends it. toCriteria uses a default Gson, so its JSON keys are
     * exactly these field names. property_type_code is declared as an array, so getAsString
     * returns null for it and toCriteria leaves it unsplit.
     */
    private static class Alert {
        private String alert_id;
        private String listing_type;
        private String listing_sub_type;
        private String property_type;
        private String property_id;
        private String min_price;
        private String max_price;
        private String min_bed;
        private String max_bed;
        private String min_size;
        private String max_size;
        private String min_land_size;
        private String max_land_size;
        private String min_psf;
        private String max_psf;
        private String min_constructed;
        private String max_constructed;
        private String property_type_code[];
        private String furnishing;
        private String tenure;
        private String lease_term;
        private String area_code;
        private String hdb_estate;
        private String hdb_type;
        private String keywords;
        private String district_codes;
        private String region_code;
        private Double latitude;
        private Double longitude;
        private String distance;

        private String alert_name;

        /**
         * The order matters. The property type must be normalized first, because it may remove
         * property_type_code; the splitting must come before the renaming, whose keys are server
         * names; and beds are built after deserializing, because they read minbed and maxbed.
         */
        private SearchCriteria toCriteria() {
            Gson gson = new GsonBuilder().create();
            JsonObject json = gson.toJsonTree(this, Alert.class).getAsJsonObject();
            // If the application instance is null, no price label is added.
            Context context = ObroLioApplication.getInstance();
            normalizePropertyType(context, json);
            generatePriceLabel(context, json);
            for (String property : ARRAY_TYPES_GET) {
                String value = getAsString(json.get(property));
                if (value != null) {
                    // For example, an area_code of "a,b" is stored as the JSON array ["a","b"].
                    String[] valueSplit = StringUtils.split(value, ",");
                    JsonArray jsonArray = new JsonArray();
                    for (String items : valueSplit) {
                        jsonArray.add(new JsonPrimitive(items));
                    }
                    json.add(property, jsonArray);
                }
            }

            for (Pair<String, String> pair : PARAM_MAPPINGS_GET) {
                json.add(pair.second, json.get(pair.first));
                json.remove(pair.first);
            }
            SearchCriteria criteria = gson.fromJson(json, SearchCriteria.class);
            // The geo range is set only when all three of latitude, longitude and distance are
            // present.
            if (latitude != null && longitude != null && distance != null) {
                criteria.setGeoSearchRange(latitude, longitude, distance);
            }
            generateBeds(criteria);
            return criteria;
        }

        /**
         * Turns a min and max bed count into an explicit list and then clears both bounds. For
         * example, min 2 with no max gives ["2","3","4","5"], mirroring createBedPayload, which
         * omits maxbed when the top entry is "5". A min above the max gives an empty list.
         */
        private void generateBeds(SearchCriteria criteria) {
            if (criteria.getMinBed() != null) {
                Integer max = criteria.getMaxBed();
                if (max == null) {
                    max = Integer.valueOf("5");
                }
                List<String> beds = new ArrayList<>();
                for (Integer i = criteria.getMinBed(); i <= max; i++) {
                    beds.add(String.valueOf(i));
                }
                criteria.setBeds(beds);
                criteria.setMinBed(null);
                criteria.setMaxBed(null);
            }
        }

        private void generatePriceLabel(Context context, JsonObject json) {
            if (context != null) {
                json.add(PRICE_LABEL, new JsonPrimitive(getAlertPriceRangeLabel(context)));
            }
        }

        private void normalizePropertyType(Context context, JsonObject json) {
            // When property_type is missing or null, the codes are dropped and the market is set
            // to all.
            if (json.has("property_type") && !json.get("property_type").isJsonNull()) {
                String val = json.get("property_type").getAsString();
                // ALL_R and ALL_C are matched case-insensitively and select a whole market, so any
                // specific type codes are discarded.
                if ("ALL_R".equalsIgnoreCase(val)) {
                    json.remove("property_type_code");
                    json.add("market", new JsonPrimitive("residential"));
                } else if ("ALL_C".equalsIgnoreCase(val)) {
                    json.remove("property_type_code");
                    json.add("market", new JsonPrimitive("commercial"));
                } else {
                    String market = "all";
                    // An empty value keeps market all. Otherwise, a value found in
                    // RD_PROPERTYTYPE_GROUP_RES is residential and any other value is commercial.
                    if (!TextUtils.isEmpty(val)) {
                        String label = ReferenceDataUtil.getValue(context, val, "RD_PROPERTYTYPE_GROUP_RES");
                        if (!TextUtils.isEmpty(label)) {
                            market = "residential";
                        } else {
                            market = "commercial";
                        }
                    }
                    json.add("market", new JsonPrimitive(market));
                }
                //update displayed label
                json.add(PROPERTY_TYPE_LABEL, new JsonPrimitive(ReferenceDataUtil.getPropertyGroupLabel(context, val)));
            } else {
                json.remove("property_type_code");
                json.add("market", new JsonPrimitive("all"));
            }
        }

        private String getAlertPriceRangeLabel(Context context) {
            String type;
            // Only sale, in any case, uses the sale price table. Every other listing_type,
            // including null, uses the rent table.
            if ("sale".equalsIgnoreCase(listing_type)) {
                type = "RD_MIN_MAX_PRICE_SALE";
            } else {
                type = "RD_MIN_MAX_PRICE_RENT";
            }

            String minPrice = min_price == null ? null : String.valueOf(min_price);
            String maxPrice = max_price == null ? null : String.valueOf(max_price);

            // The min and max prices are each replaced by their reference-data label from the
            // chosen table, and the label is then built from those two values as a range.
            return ReferenceDataUtil.generateRange(context,
                    new ReferenceData((String) null, ReferenceDataUtil.getValue(context, minPrice, type)),
                    new ReferenceData((String) null, ReferenceDataUtil.getValue(context, maxPrice, type)), type);
        }
    }
}
