/*
 * Logs the demo account in through the drawer using LoginTest and shortlists listing 30002 from
 * its details menu. It checks the server's shortlist for that id, then opens the saved properties
 * screen from the drawer and expects to find that listing's title there.
 */
package com.dormefen.android.apps.ui.savedproperties;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.login.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shortlist a listing from its details, then find it on the saved properties screen. */
@RunWith(RobolectricTestRunner.class)
public class ShortlistTest {

    @Test
    public void shortlistsFromDetailsAndListsIt() {
        AppHost host = new AppHost();
        DashboardActivity dashboard = LoginTest.loginFromDrawer(host, "demo@example.com", "password");
        Activity details = host.launch(new Intent(dashboard, ListingDetailsActivity.class)
                .putExtra(ListingDetailsActivity.EXTRA_ID, "30002"));
        shadowOf(details).clickMenuItem(R.id.menu_shortlist);
        host.pump();
        assertTrue(AppHost.server().getShortlist("demo@example.com").contains("30002"));
        // Finishing the details screen brings the dashboard back, so its drawer shortlist entry
        // can be clicked.
        details.finish();
        host.pump();
        dashboard.findViewById(R.id.drawer_view_shortlist).performClick();
        Activity saved = host.waitFor(SavedPropertiesActivity.class);
        assertTrue(AppHost.visibleTexts(saved).contains("Kemang Park Residence 2 BR"));
    }
}
