/*
 * Loads bundled reference data from raw JSON resources into the reference-data content provider
 * table in two phases, then records in shared preferences whether the whole load succeeded.
 * processData first deletes the table's rows and clears the loaded flag. It then loads the search
 * resources, calls onComplete, loads the commercial and agent-directory resources, and finally
 * writes the flag. Each resource is read to a string, parsed by Gson into a group code plus an
 * array of references, turned into insert operations, and applied as its own batch. Batch errors
 * only set mBatchFailed, so loading continues.
 */
package com.dormefen.android.apps.service;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.Reference;
import com.dormefen.android.apps.util.JsonUtils;
import com.dormefen.android.apps.util.SharedPreferencesUtil;
import com.dormefen.android.sqlite.BaseContract;
import com.dormefen.android.sqlite.ObroLioProvider;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RefDataHandler {
    /**
     * Loaded in the first phase; onComplete is called once this phase ends, whether or not it
     * succeeded.
     */
    private static final int[] SEARCH_REFERENCE_DATA_JSON_RES_IDS = {
            R.raw.rd_property_groups,
            R.raw.rd_property_subgroups,
            R.raw.rd_propertytype_group_res,
            R.raw.rd_hdb_type,
            R.raw.rd_bedrooms,
            R.raw.rd_lease_term,
            R.raw.rd_furnishing,
            R.raw.rd_tenure,
            R.raw.rd_min_max_price_rent,
            R.raw.rd_min_max_price_sale,
            R.raw.rd_min_max_size,
            R.raw.rd_min_max_size_land,
            R.raw.rd_min_max_price_psf,
            R.raw.rd_min_max_price_psm,
            R.raw.rd_hdb_estate,
            R.raw.rd_district_code
    };

    /**
     * Loaded in the second phase, after onComplete, together with the agent-directory resources.
     */
    private static final int[] COMMERCIAL_SEARCH_REFERENCE_DATA_JSON_RES_IDS = {
            R.raw.rd_propertytype_group_comm,
            R.raw.rd_lease_term_comm,
            R.raw.rd_furnishing_comm,
            R.raw.rd_tenure_comm,
            R.raw.rd_min_max_size_comm
    };

    /**
     * Shares one try block with the commercial set, so an exception in any commercial resource
     * means these are never loaded.
     */
    private static final int[] AGENT_DIRECTORY_REFERENCE_DATA_JSON_RES_IDS = {
            R.raw.rd_region_code,
            R.raw.rd_agent_directory
    };

    private final Context mContext;
    private final DataCallbacks mCallbacks;
    /**
     * Set by apply when a batch throws; reset at the start of each processData run and read only
     * when the final flag is written.
     */
    private boolean mBatchFailed;

    public RefDataHandler(Context context, DataCallbacks callbacks) {
        mCallbacks = callbacks;
        mContext = context;
    }

    public void processData() {
        // Clearing comes first so the flag reads false for as long as the table is being rebuilt;
        // it is set again only in the finally block below.
        clearRefDataInContentProvider();
        mBatchFailed = false;

        boolean isSearchRefDataLoaded = false;
        boolean isFullRefDataLoaded = false;

        try {
            // An exception stops the remaining search resources, but resources already applied
            // stay in the table because each resource is a separate batch.
            dumpRdToContentProvider(SEARCH_REFERENCE_DATA_JSON_RES_IDS);
            isSearchRefDataLoaded = true;
        } catch (IOException | JSONException e) {
            // Do nothing
        }

        if (mCallbacks != null) {
            // Runs after the first phase even if it failed, so a listener cannot learn success
            // from this call alone.
            mCallbacks.onComplete();
        }

        try {
            dumpRdToContentProvider(COMMERCIAL_SEARCH_REFERENCE_DATA_JSON_RES_IDS);
            dumpRdToContentProvider(AGENT_DIRECTORY_REFERENCE_DATA_JSON_RES_IDS);
            isFullRefDataLoaded = true;
        } catch (IOException | JSONException e) {
            // Do nothing
        } finally {
            // Written in finally so the flag is recorded even when this phase throws. It is true
            // only if neither phase threw IOException or JSONException and no batch failed.
            SharedPreferencesUtil.setRefDataLoadedIntoContentProvider(mContext,
                    isFullRefDataLoaded && isSearchRefDataLoaded && !mBatchFailed);
        }
    }

    private void clearRefDataInContentProvider() {
        // No selection is given, so the request covers the whole reference-data URI, including
        // rows written by other code.
        mContext.getContentResolver().delete(BaseContract.ReferenceData.CONTENT_URI, null, null);
        SharedPreferencesUtil.setRefDataLoadedIntoContentProvider(mContext, false);
    }

    /**
     * Resources are handled in array order; a read or parse exception on one leaves all earlier
     * batches applied and skips the rest of the array.
     */
    private void dumpRdToContentProvider(int[] rdResIds) throws IOException, JSONException {
        for (int rdResId : rdResIds) {
            String rdJson = JsonUtils.fromJsonFileToString(mContext, rdResId);
            apply(parseRdJson(rdJson));
        }
    }

    private ArrayList<ContentProviderOperation> parseRdJson(String rdJson) throws JSONException {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();

        // A null or empty file string yields an empty list instead of an exception.
        if (!TextUtils.isEmpty(rdJson)) {
            // Gson fills Rd by field name, so the JSON keys must be exactly groupCode and
            // references.
            Rd rd = new GsonBuilder().create().fromJson(rdJson, Rd.class);

            for (int i = 0; i < rd.references.length; i++) {
                // Every entry in one file gets that file's groupCode as its reference_data_type.
                createInsert(list, rd.references[i], rd.groupCode);
            }
        }

        return list;
    }

    private void createInsert(List<ContentProviderOperation> list, Reference reference, String groupCode)
            throws JSONException {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(BaseContract.ReferenceData.CONTENT_URI);

        builder.withValue("reference_data_type", groupCode);
        builder.withValue("abbreviation", reference.getCode());
        builder.withValue("description", reference.getDescription());
        builder.withValue("sort_order", reference.getSortOrder());
        builder.withValue("parent", reference.getParentCode());

        list.add(builder.build());
    }

    /**
     * A failed batch only sets mBatchFailed, so the caller's loop goes on to the next resource.
     */
    private void apply(ArrayList<ContentProviderOperation> list) {
        try {
            mContext.getContentResolver().applyBatch(ObroLioProvider.CONTENT_AUTHORITY, list);
        } catch (RemoteException | OperationApplicationException e) {
            mBatchFailed = true;
        }
    }

    /**
     * Gson target for one resource file; field names must match the JSON keys exactly.
     */
    private static class Rd {
        String groupCode;
        Reference[] references;
    }
}
