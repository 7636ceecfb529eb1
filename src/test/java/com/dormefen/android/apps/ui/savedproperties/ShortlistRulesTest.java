/*
 * Covers the shortlist heart on search result rows and removal on the saved properties screen. A
 * fresh account is registered, and the heart is tapped while logged out so that the login popup
 * appears. After logging in there, the first result is on the server's shortlist, and two more
 * taps take it off and put it back. firstRow and heart are shared helpers, also used by the saved
 * searches tests, that lay out a RecyclerView at a fixed size and act on its first listing row.
 */
package com.dormefen.android.apps.ui.savedproperties;

import static com.dormefen.android.apps.ui.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.RegisterRequest;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.PopUpActivity;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/** Shortlisting from a result row (login first when logged out) and removing on the saved screen. */
@RunWith(RobolectricTestRunner.class)
public class ShortlistRulesTest {

    /** The first row of a results list (laid out as on a screen). */
    public static View firstRow(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Measuring and laying out at 1000 by 20000 px makes the RecyclerView create child views
        // for its rows. Without a layout pass there would be no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        // Children without a listing_title view are skipped and the first one with it is returned.
        // If no child has one, an AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.listing_title) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no listing row");
    }

    /**
     * Taps the shortlist button of the first result row, then pumps before the caller checks the
     * server.
     */
    static void heart(AppHost host, Activity results) {
        firstRow(results, R.id.result_item_recycler_view).findViewById(R.id.shortlist_button).performClick();
        host.pump();
    }

    @Test
    public void rowAsksForLoginThenSavedPropertiesRemoves() {
        AppHost host = new AppHost();
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host.launcher();
        DashboardActivity dashboard = host.waitFor(DashboardActivity.class);
        // nanoTime makes the email unique, so registration does not meet an account registered by
        // another test.
        String email = "short" + System.nanoTime() + "@example.com";
        // Registration goes through the dashboard's request queue with empty callbacks. The test
        // then relies only on what the server holds.
        dashboard.addNewSessionRequest(RegisterRequest.createInstance(dashboard, "Sri", "Lestari", email,
                "0812345678", "secret1", false, u -> { }, e -> { }));
        host.pump();

        SearchCriteria criteria = SearchCriteria.newResidential();
        criteria.setListingType("sale");
        Activity results = host.launch(new Intent(dashboard, SearchResultActivity.class)
                .putExtra("searchCriteria", criteria));
        heart(host, results);
        // Logged out, the heart opens PopUpActivity. The first btnLogin click is followed by
        // typing into etEmail and etPassword, and the second click submits them.
        Activity popup = host.waitFor(PopUpActivity.class);
        popup.findViewById(R.id.btnLogin).performClick();
        host.pump();
        type(popup, R.id.etEmail, email);
        type(popup, R.id.etPassword, "secret1");
        popup.findViewById(R.id.btnLogin).performClick();
        host.waitFor(SearchResultActivity.class);
        // Exactly one id on the shortlist shows that the heart tapped before logging in took
        // effect once the login finished.
        Set<String> shortlist = AppHost.server().getShortlist(email);
        assertEquals(1, shortlist.size());
        String id = shortlist.iterator().next();

        // Each tap toggles the same id: the first removes it from the server's shortlist and the
        // second adds it back.
        heart(host, results);
        assertFalse(AppHost.server().getShortlist(email).contains(id));
        heart(host, results);
        assertTrue(AppHost.server().getShortlist(email).contains(id));
        results.finish();
        host.pump();

        dashboard.findViewById(R.id.drawer_view_shortlist).performClick();
        Activity saved = host.waitFor(SavedPropertiesActivity.class);
        // A long press selects the row so that menu_remove can be used. Confirming the dialog's
        // positive button removes the listing on the server, and the empty text is shown once
        // nothing is saved.
        firstRow(saved, R.id.result_item_recycler_view).performLongClick();
        host.pump();
        saved.findViewById(R.id.menu_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(AppHost.server().getShortlist(email).isEmpty());
        assertTrue(saved.findViewById(R.id.empty_saved_properties_text).isShown());
    }
}
