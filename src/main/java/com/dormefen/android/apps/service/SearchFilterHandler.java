/*
 * Copies the SEARCHFILTER object from a bundled JSON resource into shared preferences once, and
 * records that it did so under the "is.pgconfig.loaded" flag. The constructor reads the flag once.
 * processData reads the file only when that flag was false, stores the object as a string, writes
 * the flag back and then calls onComplete. After a run where the flag ends true, later instances
 * skip the file.
 */
package com.dormefen.android.apps.service;

import android.content.Context;
import android.text.TextUtils;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.BaseSharedPreferencesUtil;
import com.dormefen.android.apps.util.JsonUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFilterHandler {
    private final Context mContext;
    private final DataCallbacks mCallbacks;
    /**
     * Read only in the constructor, so a second processData on the same instance still sees this
     * value, not the one the first call wrote.
     */
    private final boolean mIsPgConfigLoaded;

    public SearchFilterHandler(Context context, DataCallbacks callbacks) {
        mCallbacks = callbacks;
        mContext = context;
        mIsPgConfigLoaded = BaseSharedPreferencesUtil.getBoolean(mContext, "is.pgconfig.loaded",
                false);
    }

    public void processData() {
        // Starts from the stored flag, so a run that skips the file writes true back unchanged.
        boolean isSearchFilterDataLoaded = mIsPgConfigLoaded;

        try {
            String response = getData();
            // Null comes only from getData when the config was already loaded.
            if (response != null) {
                persistData(response);
                isSearchFilterDataLoaded = true;
            }
        } catch (IOException | JSONException e) {
            // Do nothing
        } finally {
            // In finally, so the flag is written whatever happens. It is true only when it was
            // already true, or when the file was read and its SEARCHFILTER stored.
            setPgConfigLoaded(isSearchFilterDataLoaded);
        }

        // Called after the flag is written, even when reading or parsing failed.
        if (mCallbacks != null) {
            mCallbacks.onComplete();
        }
    }

    private String getData() throws IOException {
        if (!mIsPgConfigLoaded) {
            return JsonUtils.fromJsonFileToString(mContext, R.raw.pg_config);
        } else {
            return null;
        }
    }

    private void persistData(String response) throws JSONException {
        // A file with no "SEARCHFILTER" object throws JSONException, so nothing is stored and the
        // flag stays false.
        if (!mIsPgConfigLoaded && !TextUtils.isEmpty(response)) {
            // For {"SEARCHFILTER":{"a":1}} the stored string is {"a":1}.
            String searchFilter = new JSONObject(response).getJSONObject("SEARCHFILTER")
                    .toString();
            setSearchFilter(searchFilter);
        }
    }

    private void setPgConfigLoaded(boolean loaded) {
        BaseSharedPreferencesUtil.setBoolean(mContext, "is.pgconfig.loaded", loaded);
    }

    private void setSearchFilter(String searchFilter) {
        BaseSharedPreferencesUtil.setString(mContext, "SEARCHFILTER",
                searchFilter);
    }
}
