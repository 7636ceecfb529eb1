/*
 * Checks the rules the app start relies on, on a fixed phone-sized configuration. These are the
 * version comparison helper, skipping the language choice when one is saved, and how the splash
 * reacts to the test server's minimum version and maintenance flag. Both server-state tests change
 * shared server state and restore it in a finally block, so later tests start normally. The last
 * test checks that a start leaves the search filter config and reference data in local storage.
 */
package com.dormefen.android.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.BaseSharedPreferencesUtil;
import com.dormefen.android.apps.util.ReferenceDataUtil;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the start rests on: version comparison, language choice, force update, maintenance, config loading. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Saves English so launching does not stop at the language list, then returns whatever screen
     * the launch ends on.
     */
    private Activity startWithSavedLanguage(AppHost host) {
        UserPreferenceUtil.setDefaultLanguage(app, "en");
        return host.launcher();
    }

    @Test
    public void appVersionComparesPartsAsNumbers() {
        // compareAppVersion is true when the first version is at least the second, comparing
        // dotted parts as numbers. For example, 10 beats 9 in the third part, while 9 loses to 10
        // in the second. An unparsable second value gives false.
        assertTrue(AppUtils.compareAppVersion("2.116.2", "2.116.2"));
        assertTrue(AppUtils.compareAppVersion("2.116.10", "2.116.9"));
        assertTrue(AppUtils.compareAppVersion("3.0.0", "2.999.999"));
        assertFalse(AppUtils.compareAppVersion("2.116.2", "2.117.0"));
        assertFalse(AppUtils.compareAppVersion("2.9.2", "2.10.0"));
        assertFalse(AppUtils.compareAppVersion("2.116.2", "not a version"));
    }

    @Test
    public void savedLanguageSkipsTheChoice() {
        Activity top = startWithSavedLanguage(new AppHost());
        assertTrue(String.valueOf(top), top instanceof DashboardActivity);
    }

    @Test
    public void olderAppThanServerMinimumShowsForceUpdate() {
        AppHost.server().setMinVersion("2.117.0");
        try {
            Activity top = startWithSavedLanguage(new AppHost());
            // The start stops on the splash with the force-update stub shown instead of reaching
            // the dashboard.
            assertTrue(String.valueOf(top), top instanceof SplashActivity);
            assertEquals(View.VISIBLE, top.findViewById(R.id.force_update_viewstub).getVisibility());
        } finally {
            // Restores a minimum below the app's own version so other tests are not forced to
            // update.
            AppHost.server().setMinVersion("2.0.0");
        }
    }

    @Test
    public void siteAnswering302ShowsMaintenance() {
        // A public flag on the shared server; the test name ties it to the site answering 302,
        // which must leave the splash showing the maintenance stub.
        AppHost.server().maintenance = true;
        try {
            Activity top = startWithSavedLanguage(new AppHost());
            assertTrue(String.valueOf(top), top instanceof SplashActivity);
            assertEquals(View.VISIBLE, top.findViewById(R.id.maintenance_viewstub).getVisibility());
        } finally {
            AppHost.server().maintenance = false;
        }
    }

    @Test
    public void configAndReferenceDataLoadIntoTheProvider() {
        startWithSavedLanguage(new AppHost());
        // The stored filter config is only checked to be a JSON object by its opening brace.
        assertTrue(BaseSharedPreferencesUtil.getString(app, "SEARCHFILTER", "").startsWith("{"));
        // raw/rd_*.json
        assertEquals("Studio", ReferenceDataUtil.getArrayList(app, "RD_BEDROOMS", true).get(0).value);
        // synced from the server by DeveloperConstantsSyncService and ReferenceDataSyncService
        assertFalse(ReferenceDataUtil.getArrayList(app, "RD_DEVELOPER_PROPERTY_TYPE", false).isEmpty());
        // Both server-synced lists must be non-empty; the false flag, unlike the true one for
        // bedrooms, selects these lists here.
        assertFalse(ReferenceDataUtil.getArrayList(app, "RD_DISTRICT_CODE", false).isEmpty());
    }
}
