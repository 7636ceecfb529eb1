package com.dormefen.android.apps.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dormefen.android.apps.util.SharedPreferencesUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;

/**
 * This is to load search filter and reference data , this sevices executed in background thread.
 *
 */

public class ConfigDataService extends IntentService {

    /**
     * Intent constant that used to fetch the configuration data for the mobile server.
     */
    public static final String ACTION_LOAD_CONFIGURATION = "com.eldelor.android.consumer.action.ACTION_LOAD_CONFIGURATION";

    private static final String TAG = ConfigDataService.class.getSimpleName();
    /**
     * Both flags must be true before the completion broadcast. Each loader's callback sets its own
     * flag and calls handleComplete, so the loaders may finish in either order.
     */
    boolean mSearchFilterLoaded;
    boolean mRefDataLoaded;


    public ConfigDataService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_CONFIGURATION.equals(action)) {
                // Only these two steps count toward the completion broadcast. The two syncs below
                // are started as separate services and are not waited for.
                checkAppConfiguration();
                checkAppReferenceData();
                syncLocation();
                syncDeveloperProjectsConstants();
            }
        }
    }

    /**
     * To check app configuration if needed to be fetch from the server
     */
    private void checkAppConfiguration() {
        SearchFilterHandler configData = new SearchFilterHandler(this, () -> {
            mSearchFilterLoaded = true;
            handleComplete();
        });
        configData.processData();
    }

    /**
     * To check if reference data is already loaded otherwise load it from the server
     */
    private void checkAppReferenceData() {
        boolean isReloadRefDataNeeded = SharedPreferencesUtil.isReloadRefDataNeeded(this);
        boolean isRefDataLoadedIntoContentProvider = SharedPreferencesUtil.isRefDataLoadedIntoContentProvider(this);
        // Reference data is fetched only when a reload is flagged or it is not yet in the content
        // provider. Otherwise it counts as loaded at once.
        if (!isReloadRefDataNeeded && isRefDataLoadedIntoContentProvider) {
            mRefDataLoaded = true;
            handleComplete();
        } else {
            loadAppReferenceData();
        }
    }

    /**
     * To load ref data from the server in the background
     */
    private void loadAppReferenceData() {
        RefDataHandler refDataHandler = new RefDataHandler(this, () -> {
            // The reload flag is cleared only after the handler reports completion.
            SharedPreferencesUtil.setReloadRefDataNeeded(getApplicationContext(), false);
            mRefDataLoaded = true;
            handleComplete();
        });
        refDataHandler.processData();
    }

    /**
     * to check if all tasks are finished and broadcast the completion.
     */
    void handleComplete() {
        if (mSearchFilterLoaded && mRefDataLoaded) {
            // The completion broadcast reuses ACTION_LOAD_CONFIGURATION as its action. It goes
            // through LocalBroadcastManager, so only receivers in this process see it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_LOAD_CONFIGURATION));
        }
    }

    /**
     * to excute poperty developer location sync service
     */
    private void syncLocation() {
        startService(DeveloperConstantsSyncService.createSyncIntent(
                this,
                "RD_DISTRICT_CODE",
                null,
                UserPreferenceUtil.getDefaultLanguage(this)
        ));
    }

    /**
     * to executing the poperty developer constants sync service
     */
    private void syncDeveloperProjectsConstants() {
        startService(DeveloperConstantsSyncService.createSyncIntent(
                this,
                "RD_DEVELOPER_PROPERTY_TYPE",
                null,
                UserPreferenceUtil.getDefaultLanguage(this)
        ));
    }

}
