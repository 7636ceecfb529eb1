/*
 * Downloads geographic-area entries (regions, districts or areas under a given parent) from the
 * legacy API and inserts them into the reference-data table. Callers start it with
 * createSyncIntent; onHandleIntent accepts only the three RD_ keys and passes the parent and
 * locale extras to syncLocation. syncLocation checks a boolean resource and the stored renew
 * decision, then maps the key to a one-letter type code. fetchLocation builds the URL and makes a
 * blocking OkHttp call whose body Gson parses, and persistLocation inserts one row per item.
 * onCreate builds the client and Gson that these steps use; createClient, getLegacyHost and
 * getMappedLanguageCode are protected so a subclass can replace them.
 */
package com.dormefen.android.apps.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.eldelor.android.R;
import com.dormefen.android.apps.config.ServerConfig;
import com.dormefen.android.apps.util.BaseSyncPreferencesUtil;
import com.dormefen.android.apps.util.LogUtils;
import com.dormefen.android.apps.util.StringUtils;
import com.dormefen.android.sqlite.BaseContract;
import com.dormefen.android.sqlite.BaseProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Service that fetches geographic area reference data from the API and stores the
 * parsed entries into the reference data table
 */
@SuppressLint("Registered")
public class ReferenceDataSyncService extends IntentService {

    /**
     * These keys are the accepted EXTRA_REFERENCE_KEY values and are also stored as
     * reference_data_type on the inserted rows.
     */
    public static final String RD_REGION_CODE = "RD_REGION_CODE";
    public static final String RD_DISTRICT_CODE = "RD_DISTRICT_CODE";
    public static final String RD_AREA_CODE = "RD_AREA_CODE";
    /**
     * Sent as a URL piece and stored as type_code: region maps to "L", district to "D", area to
     * "A".
     */
    private static final String TYPE_CODE_REGION = "L";
    private static final String TYPE_CODE_DISTRICT = "D";
    private static final String TYPE_CODE_AREA = "A";

    private static final String LOCALE_EN = "en";
    private static final String LOCALE_IN = "in";
    private static final String LOCALE_MS = "ms";
    private static final String LOCALE_TH = "th";

    /**
     * Maps the locale extra to the language piece of the URL: "en" to "en", "in" to "ms", "th" to
     * "th".
     */
    private static final ArrayMap<String, String> LANGUAGE_MAP = new ArrayMap<String, String>() {{
        put(LOCALE_EN, "en");
        put(LOCALE_IN, "ms");
        put(LOCALE_TH, "th");
    }};

    /**
     * The internal class is used to simplify parsing by using Gson
     */
    private static class GeographicAreaItem {
        /**
         * Gson fills these by field name from each JSON array entry.
         */
        String code;
        String description;
        String parent;
    }

    /**
     * The internal class is used to simplify parsing by using Gson
     */
    private static class GeographicArea {
        /**
         * The name must match the response key "geographic_area" for Gson to fill it.
         */
        GeographicAreaItem[] geographic_area;
    }

    private static final String TAG = ReferenceDataSyncService.class.getSimpleName();

    /**
     * Extra keys are prefixed with the simple class name, for example
     * "ReferenceDataSyncService.EXTRA_PARENT".
     */
    protected static final String EXTRA_REFERENCE_KEY = TAG + ".EXTRA_REFERENCE_KEY";
    static final String EXTRA_PARENT = TAG + ".EXTRA_PARENT";
    protected static final String EXTRA_LOCALE = TAG + ".EXTRA_LOCALE";

    protected Gson mGson;
    protected OkHttpClient mClient;

    /**
     * @param locale should be "en", "in", "th"
     */
    public static Intent createSyncIntent(Context context, String referenceKey, String parent,
                                          String locale) {
        // Parent and locale may be null; a null or empty locale later becomes "en", and a key
        // outside the RD_ constants makes the service do nothing.
        return new Intent(context, ReferenceDataSyncService.class)
                .putExtra(EXTRA_REFERENCE_KEY, referenceKey)
                .putExtra(EXTRA_PARENT, parent)
                .putExtra(EXTRA_LOCALE, locale);
    }

    public ReferenceDataSyncService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance so every handled intent reuses the same client and
        // Gson; fetchLocation depends on both being set here.
        mClient = createClient();
        mGson = new GsonBuilder().create();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String referenceKey = intent.getStringExtra(EXTRA_REFERENCE_KEY);
        if (TextUtils.isEmpty(referenceKey)) {
            return;
        }

        // Any key other than the three RD_ constants is ignored without fetching.
        switch (referenceKey) {
            case RD_REGION_CODE:
            case RD_DISTRICT_CODE:
            case RD_AREA_CODE:
                syncLocation(referenceKey, intent.getStringExtra(EXTRA_PARENT),
                        intent.getStringExtra(EXTRA_LOCALE));
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new OkHttpClient
     */
    protected OkHttpClient createClient() {
        return new OkHttpClient();
    }

    /**
     * Location is synchronized only when sync is enabled and the stored sync state says it
     * should be renewed; otherwise the local sqlite database is used for Location information
     */
    private void syncLocation(String referenceKey, String parent, String locale) {
        // A false resource value turns off all location syncing, whatever the key.
        boolean isLocationSyncEnabled = getResources().getBoolean(R.bool.location_sync_enabled);
        if (!isLocationSyncEnabled) {
            return;
        }

        // The stored decision is per key and parent; when it says not to renew, no network call is
        // made and existing rows are kept.
        boolean renewLocation = BaseSyncPreferencesUtil.renewLocation(this, referenceKey, parent);
        if (!renewLocation) {
            return;
        }

        String typeCode;
        switch (referenceKey) {
            case RD_REGION_CODE:
                typeCode = TYPE_CODE_REGION;
                break;
            case RD_DISTRICT_CODE:
                typeCode = TYPE_CODE_DISTRICT;
                break;
            case RD_AREA_CODE:
                typeCode = TYPE_CODE_AREA;
                break;
            // Not reached from onHandleIntent, whose switch admits only these three keys, but it
            // gives typeCode a definite value on every path.
            default:
                return;
        }

        GeographicAreaItem[] items = fetchLocation(typeCode, parent, locale);

        // Null means the request failed or returned no entries; in that case nothing is written.
        if (items != null) {
            persistLocation(referenceKey, typeCode, items);
        }
    }

    private GeographicAreaItem[] fetchLocation(String typeCode, String parent, String locale) {
        // Pieces in order: host, language, path, type code, parent. For locale "in" and
        // RD_DISTRICT_CODE the language piece is "ms" and the type piece is "D".
        String[] pieces = {
                getLegacyHost(),
                getMappedLanguageCode(locale),
                getString(R.string.API_REFERENCE_DATA_GEOGRAPHIC_AREA),
                typeCode,
                parent
        };
        String url = StringUtils.join("/", pieces);

        LogUtils.d(TAG, url);

        // execute blocks, which is allowed here because onHandleIntent runs on the IntentService
        // worker thread.
        Call call = mClient.newCall(new Request.Builder().url(url).build());

        GeographicArea ga = null;

        try {
            Response response = call.execute();
            ga = mGson.fromJson(response.body().string(), GeographicArea.class);
        } catch (IOException | JsonSyntaxException e) {
            LogUtils.e(TAG, e.toString());
        }

        // Null is returned for a failed call, a missing array or an empty array, so the caller
        // never persists an empty list.
        if (ga != null && ga.geographic_area != null && ga.geographic_area.length != 0) {
            return ga.geographic_area;
        }
        return null;
    }

    private void persistLocation(String referenceKey, String typeCode, GeographicAreaItem[] items) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // sort_order is the array index, so rows keep the server's order starting from 0, for
        // example the third item gets 2.
        for (int i = 0; i < items.length; i++) {
            GeographicAreaItem item = items[i];
            operations.add(ContentProviderOperation.newInsert(BaseContract.ReferenceData.CONTENT_URI)
                    .withValue("reference_data_type", referenceKey)
                    .withValue("abbreviation", item.code)
                    .withValue("description", item.description)
                    .withValue("sort_order", i)
                    .withValue("parent", item.parent)
                    .withValue("type_code", typeCode)
                    .build());
        }

        // A failed batch is dropped without logging.
        try {
            getContentResolver().applyBatch(BaseProvider.CONTENT_AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            // Do nothing
        }
    }

    protected String getLegacyHost() {
        return ServerConfig.getLegacyApiHost();
    }

    /**
     * A null or empty locale falls back to "en"; any locale that is not a key of LANGUAGE_MAP
     * returns null.
     */
    protected String getMappedLanguageCode(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            languageCode = LOCALE_EN;
        }
        String mappedCode = LANGUAGE_MAP.get(languageCode);
        return mappedCode;
    }
}
