/*
 * Drives ListingSearchRequest and SearchResultActivity through AppHost. It checks how search
 * criteria become URL parameters, and how the results screen pages, shows its empty state, answers
 * the map menu and opens a listing. setUp sets English, starts ConfigDataService's configuration
 * load and pumps once so the load has run before any test builds criteria or screens. The url
 * helper only builds a request and parses its URL, while results launches the screen and waits for
 * it.
 */
package com.dormefen.android.apps.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.ContextWrapper;
import com.dormefen.android.apps.models.ReferenceData;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.models.SortChoice;
import com.dormefen.android.apps.service.ConfigDataService;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.ui.search.PGConfigSearchFilter;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The rules the search results rest on: criteria to request parameters, paging of 15, the empty
 * placeholder, the map switch without Play services and opening a listing.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingSearchRequestTest {
    private AppHost host;
    private Context app;

    @Before
    public void setUp() {
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
        // The language is set before the configuration load starts; texts the tests look for, such
        // as "24 results", are English.
        UserPreferenceUtil.setDefaultLanguage(app, "en");
        app.startService(new Intent(ConfigDataService.ACTION_LOAD_CONFIGURATION, null, app, ConfigDataService.class));
        host.pump();
    }

    /**
     * Each call returns fresh criteria from PGConfigSearchFilter's residential sale defaults,
     * which the tests then change.
     */
    private SearchCriteria sale() {
        return PGConfigSearchFilter.getDefaultSearchCriteria(app, SearchCriteria.GroupType.Residential,
                SearchCriteria.ListingType.sale);
    }

    /**
     * The page size is fixed at 15 and both listeners do nothing, because only the URL the request
     * was built with is read.
     */
    private static Uri url(SearchCriteria criteria, int page, SortChoice sort) {
        return Uri.parse(ListingSearchRequest.createInstance(new ContextWrapper(RuntimeEnvironment.getApplication()),
                criteria, page, 15, sort, r -> { }, e -> { }).url);
    }

    @Test
    public void criteriaBecomeTheServersParameters() {
        // The link supplies the listing type, the property type and one district; the district
        // goes out as the array parameter district_code[].
        SearchCriteria criteria = SearchCriteria.fromDeepLink(Uri.parse("x://s?listingType=sale&propertyType=N&district=IDJK02"));
        criteria.setMinMaxValue(app, SearchCriteria.MinMaxCriteriaType.price,
                new Pair<>(new ReferenceData(null, "Any"), new ReferenceData("3000000000", "Rp 3 M")));
        // The beds are given out of order, 3 then 2, yet they come out sorted as minbed 2 and
        // maxbed 3.
        criteria.setBeds(Arrays.asList("3", "2"));
        criteria.setSelection(SearchCriteria.MultiChoiceCriteriaType.furnishing, new HashSet<>(Arrays.asList("FULL")));
        // Index 3 of the generated sort choices is the one the assertions below expect to send
        // sort=price and order=desc.
        SortChoice highest = SortChoice.generateSearch(app, true).second[3];
        Uri uri = url(criteria, 2, highest);
        assertEquals("sale", uri.getQueryParameter("listing_type"));
        assertEquals("N", uri.getQueryParameter("property_type"));
        assertEquals(Collections.singletonList("IDJK02"), uri.getQueryParameters("district_code[]"));
        assertEquals(Collections.singletonList("FULL"), uri.getQueryParameters("furnishing[]"));
        assertNull(uri.getQueryParameter("minprice"));
        assertEquals("3000000000", uri.getQueryParameter("maxprice"));
        assertEquals("2", uri.getQueryParameter("minbed"));
        assertEquals("3", uri.getQueryParameter("maxbed"));
        assertEquals("2", uri.getQueryParameter("page"));
        assertEquals("15", uri.getQueryParameter("limit"));
        assertEquals("price", uri.getQueryParameter("sort"));
        assertEquals("desc", uri.getQueryParameter("order"));
        // "5+" is the open top: no maxbed; relevance sends no sort
        criteria.setBeds(Arrays.asList("5", "3"));
        uri = url(criteria, 1, SortChoice.generateSearch(app, true).second[0]);
        assertEquals("3", uri.getQueryParameter("minbed"));
        assertNull(uri.getQueryParameter("maxbed"));
        assertNull(uri.getQueryParameter("sort"));
        // a single count below the open top is both ends of the range
        criteria.setBeds(Collections.singletonList("2"));
        uri = url(criteria, 1, SortChoice.generateSearch(app, true).second[0]);
        assertEquals("2", uri.getQueryParameter("minbed"));
        assertEquals("2", uri.getQueryParameter("maxbed"));
    }

    private SearchResultActivity results(SearchCriteria criteria) {
        host.launch(new Intent(app, SearchResultActivity.class).putExtra(SearchResultActivity.EXTRA_SEARCH_CRITERIA, criteria));
        return host.waitFor(SearchResultActivity.class);
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.result_item_recycler_view);
        // Measuring and laying out at 1000 by 30000 pixels gives every loaded row a child view. At
        // a normal height, RecyclerView would create only the visible rows, and ids would count
        // fewer.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 30000);
        return list;
    }

    /**
     * Collects the titles of children that have a listing_title and skips the rest; as a set, rows
     * with equal titles count once.
     */
    private static Set<String> ids(RecyclerView list) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.listing_title) != null) {
                ids.add(((TextView) list.getChildAt(i).findViewById(R.id.listing_title)).getText().toString());
            }
        }
        return ids;
    }

    @Test
    public void fifteenAPageThenLoadMore() {
        SearchResultActivity activity = results(sale());
        // The server reports 24 matches, so the first page holds 15 of them and the next load adds
        // the remaining 9.
        assertTrue(AppHost.visibleTexts(activity).contains("24 results"));
        RecyclerView list = list(activity);
        assertEquals(15, ids(list).size());
        // Scrolling triggers the next page, pump lets it arrive, and list lays the view out again
        // so the new rows become children.
        list.scrollBy(0, 100);
        host.pump();
        assertEquals(24, ids(list(activity)).size());
    }

    @Test
    public void noMatchOrReversedPriceShowsThePlaceholder() {
        SearchCriteria criteria = sale();
        // The minimum is above the maximum, and the test expects the same placeholder a search
        // with no matches shows.
        criteria.setMinPrice(3000000000L);
        criteria.setMaxPrice(1000000000L);
        SearchResultActivity activity = results(criteria);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertTrue(AppHost.visibleTexts(activity).toString(),
                AppHost.visibleTexts(activity).contains(app.getString(R.string.lay_no_results)));
    }

    @Test
    public void mapNeedsPlayServicesAndARowOpensTheListing() {
        SearchCriteria criteria = sale();
        criteria.onPropertyGroupSelected("N", "Apartemen & Kondominium");
        criteria.setBeds(Collections.singletonList("3"));
        SearchResultActivity activity = results(criteria);
        // Without Play services, the map menu opens a dialog, and its message text is compared
        // below.
        shadowOf(activity).clickMenuItem(R.id.menu_map);
        host.pump();
        assertEquals(app.getString(R.string.map_requires_play_services),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        RecyclerView list = list(activity);
        View row = null;
        // The loop stops at the first child that has a listing title.
        for (int i = 0; row == null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.listing_title) != null) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();
        // peekNextStartedActivity reads the intent the row click started without taking it off the
        // queue.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ListingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("30013", details.getStringExtra(ListingDetailsActivity.EXTRA_ID));
    }
}
