/*
 * Runs a first start with no saved language, on a fixed phone-sized configuration, through the
 * splash's language list to the dashboard. It then checks the saved language and the
 * featured-project texts the test server supplies.
 */
package com.dormefen.android.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A first start chooses the language and reaches the dashboard with the server's featured projects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void firstStartChoosesLanguageThenShowsDashboard() {
        AppHost host = new AppHost();
        Activity splash = host.launcher();
        ListView languages = splash.findViewById(R.id.list_view);
        // Exactly two languages are offered.
        assertEquals(2, languages.getCount());

        // Clicking item 0 must lead to "en" being saved, so the first entry is English.
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        Activity dashboard = host.waitFor(DashboardActivity.class);

        assertEquals("en", UserPreferenceUtil.getDefaultLanguage(dashboard));
        List<String> texts = AppHost.visibleTexts(dashboard);
        assertTrue(texts.toString(), texts.contains("Featured projects"));
        assertTrue(texts.toString(), texts.contains("Kemang Verde Residences"));
        assertTrue(texts.toString(), texts.contains("BSD Green Cluster"));
    }
}
