/*
 * Picks options on ProjectFilterActivity and checks that the criteria it returns become query
 * parameters of NewProjectsRequest and OverseasRequest. The filter helper launches the screen with
 * its overseas flag, its starting criteria and its options list. For each pair in picks it clicks
 * the view with the first value as its id and chooses the second value with NewProjectsTest.pick.
 * It then presses search and reads the criteria back from the result intent. Passing returned
 * criteria back in lets a second pass reset choices to Any.
 */
package com.dormefen.android.apps.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.content.ContextWrapper;
import com.dormefen.android.apps.models.DeveloperProjectFilter;
import com.dormefen.android.apps.models.IDeveloperProjectFilter;
import com.dormefen.android.apps.models.ProjectCriteria;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectsTest;
import com.dormefen.android.apps.ui.overseas.ProjectFilterActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The filter screen's choices (developer constants, counts) as the list requests' parameters. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFilterRequestTest {

    /**
     * picks alternates view ids, written as decimal strings, with option labels, so it needs an
     * even length; with an odd length, picks[i + 1] runs past the end.
     */
    private static ProjectCriteria filter(AppHost host, boolean overseas, ProjectCriteria criteria,
                                          ArrayList<IDeveloperProjectFilter> options, String... picks) {
        Activity screen = host.launch(new Intent(RuntimeEnvironment.getApplication(), ProjectFilterActivity.class)
                .putExtra(ProjectFilterActivity.EXTRA_OVERSEAS, overseas)
                .putExtra(ProjectFilterActivity.EXTRA_CRITERIA, criteria)
                .putParcelableArrayListExtra(ProjectFilterActivity.EXTRA_FILTER_OPTIONS, options));
        for (int i = 0; i < picks.length; i += 2) {
            screen.findViewById(Integer.parseInt(picks[i])).performClick();
            // pick runs right after the click, so it acts on whatever that click opened.
            NewProjectsTest.pick(host, picks[i + 1]);
        }
        screen.findViewById(R.id.search_button).performClick();
        // The search button is expected to end the screen with a result intent, which the shadow
        // exposes.
        return shadowOf(screen).getResultIntent().getParcelableExtra(ProjectFilterActivity.EXTRA_CRITERIA);
    }

    private static Uri listUrl(ProjectCriteria criteria) {
        // The builder gets null for its last two arguments, since only the URL is read.
        return Uri.parse(new NewProjectsRequest.Builder(new ContextWrapper(RuntimeEnvironment.getApplication()), null, null)
                .setCriteria(criteria).create().url);
    }

    @Test
    public void newProjectChoicesBecomeParametersAndAnyDropsThem() {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        AppHost host = new AppHost();
        host.launcher();
        host.waitFor(DashboardActivity.class); // the developer constants are synced by now
        ArrayList<IDeveloperProjectFilter> regions = new ArrayList<>();
        regions.add(new DeveloperProjectFilter("DKI Jakarta", "IDJK"));

        // There are four pairs: the region from the given options, the property type Kantor, a
        // price range and a top year. Below, Kantor comes out as OFF, the range's lower end as
        // 1000000000 and targetCountry as id.
        ProjectCriteria criteria = filter(host, false, null, regions,
                String.valueOf(R.id.filter_options), "DKI Jakarta", String.valueOf(R.id.property_type), "Kantor",
                String.valueOf(R.id.price), "Rp 1 M - 2 M", String.valueOf(R.id.top_year), "2022");
        Uri url = listUrl(criteria);
        assertEquals("IDJK", url.getQueryParameter("regionCode"));
        assertEquals("OFF", url.getQueryParameter("propertyType"));
        assertEquals("1000000000", url.getQueryParameter("minPrice"));
        assertEquals("2022", url.getQueryParameter("topYear"));
        assertEquals("id", url.getQueryParameter("targetCountry"));

        // Starting from the first result, choosing Show all or Any removes regionCode,
        // propertyType and topYear, while the untouched price range keeps its minPrice.
        url = listUrl(filter(host, false, criteria, regions, String.valueOf(R.id.filter_options), "Show all",
                String.valueOf(R.id.property_type), "Any", String.valueOf(R.id.top_year), "Any"));
        assertFalse(url.getQueryParameterNames().contains("regionCode"));
        assertFalse(url.getQueryParameterNames().contains("propertyType"));
        assertFalse(url.getQueryParameterNames().contains("topYear"));
        assertEquals("1000000000", url.getQueryParameter("minPrice"));
    }

    @Test
    public void overseasFilterOffersCountriesAndSendsTheCodeLowerCase() {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        // Unlike the first test, this one does not open the launcher and dashboard first; the
        // country offered is the one passed in the options.
        AppHost host = new AppHost();
        ArrayList<IDeveloperProjectFilter> countries = new ArrayList<>();
        countries.add(new DeveloperProjectFilter("Japan", "JP"));
        ProjectCriteria criteria = filter(host, true, null, countries, String.valueOf(R.id.filter_options), "Japan",
                String.valueOf(R.id.top_year), "2021");
        // The picked code JP goes out lower case as countryCode=jp, the page number 2 is kept, and
        // no propertyType is sent.
        Uri url = Uri.parse(new OverseasRequest.Builder(RuntimeEnvironment.getApplication()).setPageNumber(2).setLimit(15)
                .setCriteria(criteria).build().url);
        assertEquals("jp", url.getQueryParameter("countryCode"));
        assertEquals("2021", url.getQueryParameter("topYear"));
        assertEquals("2", url.getQueryParameter("page"));
        assertNull(url.getQueryParameter("propertyType"));
    }
}
