/*
 * Handles reference-data sync intents, syncing developer project constants itself and passing
 * every other reference key to ReferenceDataSyncService. For RD_DEVELOPER_PROPERTY_TYPE it sends a
 * GET to the API host's v2/developerprojects/constants path with a target country and mapped
 * locale. It adds If-Modified-Since from the Last-Modified value stored for that exact URL. A
 * successful body is normalized and parsed by Gson into DeveloperProjectsConstants, and each of
 * its arrays is inserted as reference data rows, one content-provider batch per array. mClient,
 * mGson, getMappedLanguageCode and the EXTRA_ keys come from the superclass.
 */
package com.dormefen.android.apps.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.SyncPreferencesUtil;
import com.dormefen.android.sqlite.BaseContract;
import com.dormefen.android.sqlite.ObroLioProvider;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Syncs developer project constants into the reference data content provider.
 */
public class DeveloperConstantsSyncService extends ReferenceDataSyncService {

    /**
     * Appended in order after API_VERSION, giving …/v2/developerprojects/constants.
     */
    private static final String PATH_DEVELOPER_PROJECTS = "developerprojects";
    private static final String PATH_CONSTANTS = "constants";

    private static final String PARAM_TARGET_COUNTRY = "targetCountry";
    private static final String PARAM_LOCALE = "locale";

    /**
     * The saved Last-Modified value is sent back as If-Modified-Since, so an unchanged resource
     * can answer 304.
     */
    private static final String HEADER_IF_MODIFIED_SINCE = "If-Modified-Since";
    private static final String HEADER_LAST_MODIFIED = "Last-Modified";

    private static final String API_VERSION = "v2";

    /**
     * Creates sync intent
     */
    public static Intent createSyncIntent(
            Context context, String referenceKey, String parent, String locale
    ) {
        // Parent may be null; this class never reads EXTRA_PARENT itself and only passes the
        // intent on for keys it does not handle.
        return new Intent(context, DeveloperConstantsSyncService.class).putExtra(
                EXTRA_REFERENCE_KEY,
                referenceKey
        ).putExtra(EXTRA_PARENT, parent).putExtra(EXTRA_LOCALE, locale);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String referenceKey = intent.getStringExtra(EXTRA_REFERENCE_KEY);
            // A missing or empty key is dropped without reaching the superclass.
            if (!TextUtils.isEmpty(referenceKey)) {
                switch (referenceKey) {
                    case "RD_DEVELOPER_PROPERTY_TYPE":
                        syncDeveloperProjectsConstants(intent.getStringExtra(EXTRA_LOCALE));
                        break;

                    default:
                        // Any other key, such as RD_DISTRICT_CODE, goes to
                        // ReferenceDataSyncService.
                        super.onHandleIntent(intent);
                        break;
                }
            }
        }
    }

    private void syncDeveloperProjectsConstants(String language) {
        DeveloperProjectsConstants developerProjectsConstants = fetchDeveloperProjectsConstants(language);
        // Null covers 304 and other failed statuses, network or parse errors, and a null parse
        // result; in all of these nothing is written.
        if (developerProjectsConstants != null) {
            persistDeveloperProjectsConstants(developerProjectsConstants);
        }
    }

    private DeveloperProjectsConstants fetchDeveloperProjectsConstants(String language) {
        // targetCountry is fixed, while the locale goes through getMappedLanguageCode, so
        // languages that map to the same code share one URL and one stored Last-Modified.
        HttpUrl url = HttpUrl.parse(ServerConfig.getApiHost()).newBuilder()
                             .addPathSegment(API_VERSION)
                             .addPathSegment(PATH_DEVELOPER_PROJECTS)
                             .addPathSegment(PATH_CONSTANTS)
                             .addQueryParameter(PARAM_TARGET_COUNTRY, "id")
                             .addQueryParameter(PARAM_LOCALE, getMappedLanguageCode(language))
                             .build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // Keyed by the full URL string including its query, so each locale keeps its own timestamp
        // and the first request for a new locale is unconditional.
        String lastModified = SyncPreferencesUtil.getLastModified(this, url.toString());
        if (!TextUtils.isEmpty(lastModified)) {
            requestBuilder.header(HEADER_IF_MODIFIED_SINCE, lastModified);
        }

        try {
            // execute blocks on the service's worker thread until the response arrives.
            Response response = mClient.newCall(requestBuilder.build()).execute();
            // 304 means nothing changed since the stored Last-Modified; it and any other non-2xx
            // status return null, which leaves the stored rows untouched.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }

            // The body is normalized by ReferenceDataUtil before Gson maps it onto the field names
            // of DeveloperProjectsConstants; JSON keys with no matching field are ignored and
            // absent arrays stay null.
            DeveloperProjectsConstants constants = mGson.fromJson(
                    ReferenceDataUtil.normalizeJsonObject(
                            new JsonParser().parse(response.body().string())
                    ),
                    DeveloperProjectsConstants.class
            );
            // Saved only for a successful response, after the body is parsed.
            if (constants != null) {
                SyncPreferencesUtil.setLastModified(this, url.toString(), response.header(HEADER_LAST_MODIFIED));
            }
            return constants;
        }
        catch (IOException | JsonSyntaxException e) {
            // ignore
        }

        // Reached only after an IOException or JsonSyntaxException; the stored Last-Modified is
        // left as it was, so the next run repeats the same conditional request.
        return null;
    }

    private void persistDeveloperProjectsConstants(DeveloperProjectsConstants developerProjectsConstants) {
        // Residential and commercial types go under the same reference key in two separate
        // batches, each numbering sort_order from 0. For example, 3 residential and 2 commercial
        // types give sort orders 0,1,2,0,1. Rows are only inserted here; nothing in this class
        // deletes earlier ones.
        persistKeyValue("RD_DEVELOPER_PROPERTY_TYPE", developerProjectsConstants.residentialDeveloperPropertyTypes);
        persistKeyValue("RD_DEVELOPER_PROPERTY_TYPE", developerProjectsConstants.commercialDeveloperPropertyTypes);
        persistKeyValue("RD_DEVELOPER_TENURE", developerProjectsConstants.developerPropertyTenure);
        // Search prices are stored by minimum price: abbreviation holds minPrice as text and
        // description holds the caption.
        persistKeyValue("RD_DEVELOPER_MIN_PRICE", developerProjectsConstants.developerPropertySearchPrices);
    }

    /**
     * A null array, such as a field absent from the JSON, is skipped. sort_order is the array
     * index, which keeps the server's order. All inserts go in one applyBatch call, and a failure
     * is discarded so the remaining arrays are still persisted.
     */
    private void persistKeyValue(String referenceKey, IKeyValue[] values) {
        if (values != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                IKeyValue keyValue = values[i];
                operations.add(ContentProviderOperation.newInsert(
                        BaseContract.ReferenceData.CONTENT_URI)
                                                       .withValue(
                                                               "reference_data_type",
                                                               referenceKey
                                                       )
                                                       .withValue(
                                                               "abbreviation",
                                                               keyValue.getKey()
                                                       )
                                                       .withValue(
                                                               "description",
                                                               keyValue.getValue()
                                                       )
                                                       .withValue("sort_order", i)
                                                       .build());
            }

            try {
                getContentResolver().applyBatch(ObroLioProvider.CONTENT_AUTHORITY, operations);
            }
            catch (RemoteException | OperationApplicationException e) {
                // ignore
            }
        }

    }

    /**
     * Lets KeyValue and KeySearchPrice arrays go through the same persistKeyValue loop.
     */
    private interface IKeyValue {
        String getKey();

        String getValue();
    }

    private static class KeyValue implements IKeyValue {
        /**
         * Filled by Gson from JSON keys named key and value; nothing in this class assigns them.
         */
        String key;
        String value;

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    /**
     * Price tier as parsed from JSON; only minPrice and caption are persisted.
     */
    private static class SearchPrice {
        long minPrice;
        long maxPrice;
        String caption;
    }

    /**
     * The parsed key field is not used, because getKey derives the key from value.minPrice. For
     * example, value {minPrice: 500000, caption: "500K"} is stored with abbreviation 500000 and
     * description 500K.
     */
    private static class KeySearchPrice implements IKeyValue {
        String key;
        SearchPrice value;

        @Override
        public String getKey() {
            return String.valueOf(value.minPrice);
        }

        @Override
        public String getValue() {
            return value.caption;
        }
    }

    /**
     * Field names must match the normalized JSON keys for Gson to fill them.
     */
    private static class DeveloperProjectsConstants {
        KeyValue[] residentialDeveloperPropertyTypes;
        KeyValue[] commercialDeveloperPropertyTypes;
        KeyValue[] developerPropertyTenure;
        KeySearchPrice[] developerPropertySearchPrices;
    }

}
