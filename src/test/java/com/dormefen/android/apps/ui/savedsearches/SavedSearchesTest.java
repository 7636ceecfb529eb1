/*
 * Logs in the demo account, posts one sale alert for 2 bedrooms, and checks that the server's
 * alert count rose by one from its starting value. The saved searches screen must list that same
 * count. Clicking the first row must start SearchResultActivity with the saved criteria as its
 * searchCriteria extra.
 */
package com.dormefen.android.apps.ui.savedsearches;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AlertRequest;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.login.LoginTest;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's saved search is listed from the server and opens as a search. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchesTest {

    @Test
    public void listsAndOpensAnAlert() {
        AppHost host = new AppHost();
        DashboardActivity dashboard = LoginTest.loginFromDrawer(host, "demo@example.com", "password");
        // Counting first keeps the checks independent of any alerts the demo account already
        // holds.
        int before = AppHost.server().getAlertCount("demo@example.com");
        SearchCriteria criteria = SearchCriteria.newResidential();
        criteria.setListingType("sale");
        criteria.setBeds(java.util.Collections.singletonList("2"));
        dashboard.addNewSessionRequest(AlertRequest.createPostRequest(dashboard, criteria, r -> { }, e -> { }));
        host.pump();
        assertEquals(before + 1, AppHost.server().getAlertCount("demo@example.com"));

        dashboard.findViewById(R.id.drawer_saved_searches).performClick();
        Activity saved = host.waitFor(SavedSearchesActivity.class);
        ListView list = saved.findViewById(android.R.id.list);
        assertEquals(before + 1, list.getAdapter().getCount());
        // Only the started intent is inspected; the assertions expect row 0 to carry the criteria
        // just posted.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The results screen itself is tested with the search; here the saved search is handed on to it.
        android.content.Intent open = org.robolectric.Shadows.shadowOf(saved).peekNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sale", ((SearchCriteria) open.getParcelableExtra("searchCriteria")).getListingType());
        // getBeds returns a list, so the single 2-bedroom choice prints as [2].
        assertEquals("[2]", ((SearchCriteria) open.getParcelableExtra("searchCriteria")).getBeds().toString());
    }
}
