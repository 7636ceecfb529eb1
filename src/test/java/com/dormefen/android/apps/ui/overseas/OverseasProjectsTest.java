/*
 * Walks the overseas project flow: the list shows its total, the filter screen narrows it to one
 * country, and a tapped row opens that project's details. It reuses the pick and tapRow helpers
 * from NewProjectsTest. The count line switches from plural to singular as the total goes from 4
 * to 1, and the developer name on the details screen shows that the chosen project was opened.
 */
package com.dormefen.android.apps.ui.overseas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.newprojects.NewProjectsTest;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Overseas projects from the drawer, filtered by country, opened. */
@RunWith(RobolectricTestRunner.class)
public class OverseasProjectsTest {
    @Test
    public void listFilterByCountryAndDetails() {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        AppHost host = new AppHost();
        // The drawer's overseas row starts the list with this intent.
        Activity list = host.launch(new Intent(RuntimeEnvironment.getApplication(), OverseasPropertyListActivity.class));
        assertTrue(AppHost.visibleTexts(list).contains("4 overseas properties"));

        // The filter menu item starts ProjectFilterActivity. Its filter_options click opens the
        // chooser from which pick selects Singapore.
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Activity filter = host.waitFor(ProjectFilterActivity.class);
        filter.findViewById(R.id.filter_options).performClick();
        NewProjectsTest.pick(host, "Singapore");
        // Searching returns to the list, which must then show the singular count and only Marina
        // Bay Suites.
        filter.findViewById(R.id.search_button).performClick();
        list = host.waitFor(OverseasPropertyListActivity.class);
        List<String> texts = AppHost.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("1 overseas property") && texts.contains("Marina Bay Suites"));

        NewProjectsTest.tapRow(list.getWindow().getDecorView(), "Marina Bay Suites");
        texts = AppHost.visibleTexts(host.waitFor(OverseasDetailsActivity.class));
        assertTrue(texts.toString(), texts.contains("Marina Bay Suites") && texts.contains("Harbour Dev Pte"));
    }
}
