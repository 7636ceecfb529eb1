/*
 * Registers a fresh account, logs it in through the drawer popup, and posts two alerts (one sale,
 * one rent) directly through AlertRequest. It then checks the saved searches screen: both alerts
 * are listed, and the first opens a result list with at least one listing row. Long-pressing the
 * first and confirming removal must delete only that alert, both on the server and in the list,
 * after which the remove action is no longer shown.
 */
package com.dormefen.android.apps.ui.savedsearches;

import static com.dormefen.android.apps.ui.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.AlertRequest;
import com.dormefen.android.apps.http.RegisterRequest;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.ui.savedproperties.ShortlistRulesTest;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A saved search opens its results; selected alerts are deleted on the server. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchesRulesTest {

    @Test
    public void opensResultsAndDeletesTheSelectedAlert() {
        AppHost host = new AppHost();
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host.launcher();
        DashboardActivity dashboard = host.waitFor(DashboardActivity.class);
        String email = "alerts" + System.nanoTime() + "@example.com";
        dashboard.addNewSessionRequest(RegisterRequest.createInstance(dashboard, "Budi", "Santoso", email,
                "0812345678", "secret1", false, u -> { }, e -> { }));
        host.pump();
        dashboard.findViewById(R.id.drawer_login).performClick();
        Activity popup = host.waitFor(PopUpActivity.class);
        type(popup, R.id.etEmail, email);
        type(popup, R.id.etPassword, "secret1");
        popup.findViewById(R.id.btnLogin).performClick();
        host.waitFor(DashboardActivity.class);
        // Posting one alert per listing type gives two distinct saved searches. Each is pumped
        // before the next is posted.
        for (String type : new String[]{"sale", "rent"}) {
            SearchCriteria criteria = SearchCriteria.newResidential();
            criteria.setListingType(type);
            dashboard.addNewSessionRequest(AlertRequest.createPostRequest(dashboard, criteria, r -> { }, e -> { }));
            host.pump();
        }

        dashboard.findViewById(R.id.drawer_saved_searches).performClick();
        Activity saved = host.waitFor(SavedSearchesActivity.class);
        ListView list = saved.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity results = host.waitFor(SearchResultActivity.class);
        // firstRow throws an AssertionError when the results hold no listing row, so this call is
        // itself the check that the saved search produced results.
        ShortlistRulesTest.firstRow(results, R.id.result_item_recycler_view);
        results.finish();
        // Waiting for SavedSearchesActivity again confirms that finishing the results returns to
        // the saved list.
        host.waitFor(SavedSearchesActivity.class);

        // The second item is captured before the delete, so its alert id can prove which alert
        // survived.
        SearchCriteria kept = (SearchCriteria) list.getAdapter().getItem(1);
        // Calling the long-click listener directly selects row 0 for removal.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        host.pump();
        saved.findViewById(R.id.menu_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(1, AppHost.server().getAlertCount(email));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept.getAlertId(), ((SearchCriteria) list.getAdapter().getItem(0)).getAlertId());
        // Passes when menu_remove is absent or hidden after the delete.
        assertFalse(saved.findViewById(R.id.menu_remove) != null && saved.findViewById(R.id.menu_remove).isShown());
    }
}
