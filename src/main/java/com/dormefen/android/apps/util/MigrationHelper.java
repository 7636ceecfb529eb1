/*
 * Runs a one-off data reset on a background AsyncTask. When isMigrationNeeded reports true, it
 * wipes the base and sync preferences and flags reference data for reloading. It then writes back
 * the login email and default language, so the user keeps them across the reset.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.os.AsyncTask;

import com.dormefen.android.apps.content.IContext;

public class MigrationHelper extends AbstractMigrationHelper {
    static final String TAG = MigrationHelper.class.getSimpleName();

    @Override
    protected void performMigration(final IContext context) {
        final Context androidContext = context.getAndroidContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (isMigrationNeeded(context)) {
                    // clear data
                    LogUtils.d(TAG, "Clear user data and setup migration");
                    // Both values are captured before the clears below so they can be written back
                    // once the stores are emptied.
                    String userEmail = UserPreferenceUtil.getUserLoginEmail(androidContext);
                    String language = UserPreferenceUtil.getDefaultLanguage(androidContext);
                    BaseSharedPreferencesUtil.clear(androidContext);
                    SyncPreferencesUtil.getEditor(androidContext).clear().commit();
                    // The reload flag is set only after both clears, so neither clear can undo it.
                    SharedPreferencesUtil.setReloadRefDataNeeded(androidContext, true);
                    // Reset user login email
                    UserPreferenceUtil.setUserLoginEmail(androidContext, userEmail);
                    // Reset default language code
                    UserPreferenceUtil.setDefaultLanguage(androidContext, language);
                }
                return null;
            }
        }.execute();
    }
}
