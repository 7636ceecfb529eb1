/*
 * Drives the condo directory: typing into the suggestion field, picking a suggestion by type, and
 * checking the screen it leads to. One test follows a project suggestion to its details, counts
 * and sale listings, then applies the bedroom filter. Another follows a district suggestion, first
 * without Play services and then by sending MapSearchActivity the same extras by hand. A last test
 * checks the error text for an unknown condo.
 */
package com.dormefen.android.apps.ui.condo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.AutoSuggestItem;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.ListingsActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Condo directory: suggestions, condo details with counts and listings, map search of an area. */
@RunWith(RobolectricTestRunner.class)
public class CondoDirectoryTest {
    private AppHost host;

    @Before
    public void setUp() {
        // English is set before the host starts so the screens use the English strings asserted
        // below.
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host = new AppHost();
    }

    /** Types into the condo search and picks the first suggestion of the given type. */
    private AutoSuggestItem pick(AutoSuggestActivity activity, String text, AutoSuggestItem.ObjectType type) {
        AutoCompleteTextView field = activity.findViewById(R.id.condo_directory_autocomplete);
        // Setting the text starts the suggestion lookup; pumping lets its results fill the adapter
        // before it is scanned.
        field.setText(text);
        host.pump();
        // Scans in adapter order and picks the first item of the wanted type, passing its position
        // as both position and id; the listener gets no parent or view. No match throws
        // AssertionError.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            AutoSuggestItem item = (AutoSuggestItem) field.getAdapter().getItem(i);
            if (item.getObjectType() == type) {
                field.getOnItemClickListener().onItemClick(null, null, i, i);
                host.pump();
                return item;
            }
        }
        throw new AssertionError("no " + type + " suggestion for " + text);
    }

    @Test
    public void condoFromDashboardTileToItsListings() {
        host.launcher();
        host.waitFor(DashboardActivity.class).findViewById(R.id.condo_button).performClick();
        pick(host.waitFor(AutoSuggestActivity.class), "Kemang", AutoSuggestItem.ObjectType.PROPERTY);
        CondoDetailsActivity details = host.waitFor(CondoDetailsActivity.class);
        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("Kemang Park Residence", "Units for sale",
                "Units for rent", "View transactions")));
        // Visible texts come in screen order, so the text right after the "Units for sale" label
        // is its count, here "1".
        assertEquals("1", texts.get(texts.indexOf("Units for sale") + 1));

        details.findViewById(R.id.sale_units_layout).performClick();
        ListingsActivity listings = host.waitFor(ListingsActivity.class);
        assertTrue(AppHost.visibleTexts(listings).contains("Kemang Park Residence 1 BR"));

        // the bedroom filter narrows the sale tab only
        shadowOf(listings).clickMenuItem(R.id.menu_filter);
        // The filter menu opens an AlertDialog; its list rows are the bedroom choices.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, 3, 3); // Any, Studio, 1, 2 bedrooms
        host.pump();
        texts = AppHost.visibleTexts(listings);
        // The sale tab now shows "0 results" and no 1 BR row, while the 2 BR row stays on screen.
        assertTrue(texts.toString(), texts.contains("0 results"));
        assertFalse(texts.contains("Kemang Park Residence 1 BR"));
        assertTrue(texts.contains("Kemang Park Residence 2 BR"));
    }

    @Test
    public void districtSuggestionSearchesTheMapForItsCondos() {
        AutoSuggestActivity suggest = (AutoSuggestActivity) host.launch(
                new Intent(RuntimeEnvironment.getApplication(), AutoSuggestActivity.class));
        AutoSuggestItem district = pick(suggest, "Jakarta Selatan", AutoSuggestItem.ObjectType.DISTRICT);
        // Play services are missing here: the app's own check says so and opens no map
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With no map opened, the suggestion screen is still the current one.
        assertTrue(host.current() instanceof AutoSuggestActivity);

        // what AutoSuggestActivity sends where Play services are present
        Bundle extras = new Bundle();
        // The district item goes in as a Parcelable under "QUERY_STRING".
        extras.putParcelable("QUERY_STRING", district);
        Activity map = host.launch(new Intent(suggest, MapSearchActivity.class).putExtras(extras));
        MapSearchFragment fragment = null;
        // The last MapSearchFragment found is used; if none is found, the call below fails with a
        // NullPointerException.
        for (Fragment f : ((FragmentActivity) map).getSupportFragmentManager().getFragments()) {
            if (f instanceof MapSearchFragment) {
                fragment = (MapSearchFragment) f;
            }
        }
        fragment.onMapReady(); // as the map view reports once Google's map is up
        host.pump();
        // After the map reports ready, the search result pager has two pages, and the screen
        // titles the area by the district's name.
        assertEquals(2, ((ViewPager) map.findViewById(R.id.composite_map_pager)).getAdapter().getCount());
        assertTrue(AppHost.visibleTexts(map).containsAll(List.of("Condo directory", "Jakarta Selatan")));
    }

    @Test
    public void unknownCondoOffersRetry() {
        // Condo id "999" is unknown to the test server, so the details screen shows the generic
        // retry text.
        Activity details = host.launch(CondoDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), "999", false));
        assertTrue(AppHost.visibleTexts(details).contains("Something went wrong. Please try again."));
    }
}
