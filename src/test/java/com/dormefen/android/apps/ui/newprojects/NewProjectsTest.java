/*
 * Walks the new-projects screens: from the dashboard tile to the list, the filter screen with its
 * pick dialogs, a project's details and review page, and the list's map. pick chooses an entry in
 * the latest AlertDialog and pumps, tapRow clicks a matching row in shown RecyclerViews, and
 * contains does the text search for tapRow. The map test puts a proxy into BaseMapFragment's mMap
 * and triggers a search by hand, then checks the markers and the header.
 */
package com.dormefen.android.apps.ui.newprojects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.map.BaseMapFragment;
import com.dormefen.android.apps.ui.map.IMapView;
import com.dormefen.android.apps.ui.overseas.ProjectFilterActivity;
import com.dormefen.android.apps.ui.reviews.PropertyReviewActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** New projects from the dashboard tile, filtered, opened, and their review page. */
@RunWith(RobolectricTestRunner.class)
public class NewProjectsTest {

    /** Picks the entry with the given text in the dialog on top. */
    public static void pick(AppHost host, String text) {
        // Only the dialog shown last is searched, so pick must follow the click that opened it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is compared by its string form, so the adapter's items must print exactly
            // as the text passed in.
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                // Clicks by position with no row view; position and id are both i.
                dialog.getListView().performItemClick(null, i, i);
                host.pump();
                return;
            }
        }
        // Fails the test when no entry matches, rather than leaving the choice unchanged.
        throw new AssertionError("no " + text + " in the dialog");
    }

    /** Taps the shown row (a view holding a TextView with the text) of the first list found. */
    public static void tapRow(View view, String text) {
        // Only a RecyclerView on screen is searched; a hidden one is walked as an ordinary
        // ViewGroup below, so its own rows are never tapped.
        if (view instanceof android.support.v7.widget.RecyclerView && view.isShown()) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (contains(list.getChildAt(i), text)) {
                    // Only rows attached as children, that is the laid-out ones, are checked, and
                    // the first that holds the text is clicked.
                    list.getChildAt(i).performClick();
                    return;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The return above ends only its own level, so every shown RecyclerView in the
                // tree gets its first matching row tapped. With no match nothing happens and no
                // error is raised.
                tapRow(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView) {
            // This is a whole-text match: a TextView holding the text plus anything else does not
            // count.
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void tileListFilterAndDetails() {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        AppHost host = new AppHost();
        host.launcher();
        host.waitFor(DashboardActivity.class).findViewById(R.id.projects_button).performClick();
        Activity list = host.waitFor(NewProjectsListActivity.class);
        // Before filtering, the list reports all six projects; after it, the count is singular.
        assertTrue(AppHost.visibleTexts(list).contains("6 new projects"));

        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Activity filter = host.waitFor(ProjectFilterActivity.class);
        filter.findViewById(R.id.filter_options).performClick();
        pick(host, "DKI Jakarta");
        filter.findViewById(R.id.property_type).performClick();
        pick(host, "Apartemen");
        filter.findViewById(R.id.search_button).performClick();
        list = host.waitFor(NewProjectsListActivity.class);
        List<String> texts = AppHost.visibleTexts(list);
        // DKI Jakarta and Apartemen together leave one project.
        assertTrue(texts.toString(), texts.contains("1 new project") && texts.contains("Gading Riverside"));

        // The search starts from the decor view, so the list's RecyclerView is found wherever it
        // sits in the layout.
        tapRow(list.getWindow().getDecorView(), "Gading Riverside");
        Activity details = host.waitFor(NewProjectDetailsActivity.class);
        texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("Gading Riverside") && texts.contains("Apartemen"));
    }

    @Test
    public void detailsReviewPageSharesAndContacts() {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        AppHost host = new AppHost();
        // The intent of the dashboard's featured carousel.
        Activity details = host.launch(NewProjectDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), "4001"));
        // Project 4001's details show its review title, which the review page repeats.
        assertTrue(AppHost.visibleTexts(details).contains("Review: Kemang Verde Residences"));

        details.findViewById(R.id.read_review_button).performClick();
        Activity review = host.waitFor(PropertyReviewActivity.class);
        assertTrue(AppHost.visibleTexts(review).contains("Review: Kemang Verde Residences"));
        // The review page holds a contact fragment in contact_container.
        assertNotNull(((FragmentActivity) review).getSupportFragmentManager().findFragmentById(R.id.contact_container));

        shadowOf(review).clickMenuItem(R.id.menu_share);
        host.pump();
        // The last intent sent outside the app is a chooser, and the share intent itself sits in
        // its EXTRA_INTENT.
        Intent share = host.external.get(host.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/web/review/7001"));
    }

    @Test
    public void mapOpensWithoutPlayServicesAndSearchesTheVisibleRegion() throws Exception {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        AppHost host = new AppHost();
        NewProjectsListActivity list = (NewProjectsListActivity) host.launch(
                new Intent(RuntimeEnvironment.getApplication(), NewProjectsListActivity.class));
        // Without Play services the list's map toggle refuses the map with a dialog, as the code decides.
        shadowOf(list).clickMenuItem(R.id.menu_map);
        host.pump();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        NewProjectsMapFragment map = list.getMapFragment();
        host.pump();
        // The map fragment is added even though the toggle refused the map.
        assertTrue(map.isAdded());
        // A map that is there: centred on Jakarta, 15 km across half its width.
        List<Object> markers = new ArrayList<>();
        Field field = BaseMapFragment.class.getDeclaredField("mMap");
        field.setAccessible(true);
        field.set(map, Proxy.newProxyInstance(IMapView.class.getClassLoader(), new Class[]{IMapView.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCenter": return new LatLng(-6.2, 106.8);
                        case "getVisibleRadius": return 15d;
                        // Each marker object passed to addMarker is recorded, and the proxy
                        // returns add's result, true.
                        case "addMarker": return markers.add(args[0]);
                        // Every other method returns null, or false where the return type is
                        // boolean.
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                }));
        // A new criteria built from the list starts the search against the proxy map.
        map.onCriteriaChanged(new ProjectCriteria(list));
        host.pump();
        // Two projects fall in the region, and the header counts the same two.
        assertEquals(2, markers.size());
        assertEquals("2 new projects",
                ((TextView) map.getView().findViewById(R.id.header_title)).getText().toString());
    }
}
