package com.dormefen.android.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dormefen.android.apps.models.Campaign;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.condo.AutoSuggestActivity;
import com.dormefen.android.apps.ui.condo.CondoDetailsActivity;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectDetailsActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectsListActivity;
import com.dormefen.android.apps.ui.news.ArticleListActivity;
import com.dormefen.android.apps.ui.news.ArticlesPagerActivity;
import com.dormefen.android.apps.ui.news.NewsActivity;
import com.dormefen.android.apps.ui.overseas.OverseasDetailsActivity;
import com.dormefen.android.apps.ui.overseas.OverseasPropertyListActivity;
import com.dormefen.android.apps.ui.overseas.OverseasPropertyListFragment;
import com.dormefen.android.apps.ui.search.CommercialSearchActivity;
import com.dormefen.android.apps.ui.search.PropertySearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Link rules: which screen each link opens, the fallbacks and the manifest filter. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRulesTest {
    /**
     * This is the id extra the details screens share; the listing link is read with
     * ListingDetailsActivity's own EXTRA_ID.
     */
    private static final String ID = BaseDetailsFragment.EXTRA_ID;

    /** Runs AppIndexingActivity on the link; returns the target intent with its extras, or null. */
    private static Intent route(String link, boolean taskRoot) {
        ActivityController<AppIndexingActivity> controller = Robolectric.buildActivity(
                AppIndexingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Task root is set on the shadow before setup runs the activity, because the two cases
        // start different intents.
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        Activity activity = controller.setup().get();
        // The activity must finish in every case, including when it starts nothing.
        assertTrue(link, activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // null means no screen was started, as for a non-numeric article id; outside task root,
        // the started intent is already the target.
        if (started == null || !taskRoot) {
            return started;
        }
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        Intent target = started.getParcelableExtra(SplashActivity.EXTRA_FORWARD_INTENT);
        // The target's extras travel as a separate bundle, and merging them back lets callers read
        // ids from the target as in the direct case.
        target.putExtras(started.getBundleExtra(SplashActivity.EXTRA_FORWARD_EXTRA));
        return target;
    }

    private static Intent route(String link, Class<?> screen) {
        Intent target = route(link, true);
        // The link is the assertion message, so a failure names the link that routed wrong.
        assertEquals(link, screen.getName(), target.getComponent().getClassName());
        return target;
    }

    @Test
    public void eachHostAndPathOpensItsScreen() {
        route("obrolio://home", DashboardActivity.class);
        route("obrolio://newproject", NewProjectsListActivity.class);
        assertEquals("88", route("obrolio://newproject/id/88", NewProjectDetailsActivity.class).getStringExtra(ID));
        route("obrolio://condo", AutoSuggestActivity.class);
        assertEquals("1001", route("obrolio://condo/id/1001", CondoDetailsActivity.class).getStringExtra(ID));
        route("obrolio://residential", PropertySearchActivity.class);
        route("obrolio://commercial", CommercialSearchActivity.class);
        assertEquals("7", route("obrolio://overseasproject/id/7", OverseasDetailsActivity.class).getStringExtra(ID));
        String country = OverseasPropertyListFragment.EXTRAS_FILTER_COUNTRY_CODE;
        // A code path puts the country into the list's filter extra, while an unknown segment such
        // as other still opens the list, just without a country.
        assertEquals("SG", route("obrolio://overseasproject/code/SG", OverseasPropertyListActivity.class)
                .getStringExtra(country));
        assertNull(route("obrolio://overseasproject/other/SG", OverseasPropertyListActivity.class).getStringExtra(country));
        assertEquals("30001", route("obrolio://listing/id/30001", ListingDetailsActivity.class)
                .getStringExtra(ListingDetailsActivity.EXTRA_ID));
        // listing/type/rent becomes rent search criteria for the results screen, and the search
        // path fills the criteria from its query parameters the same way.
        SearchCriteria rent = route("obrolio://listing/type/rent", SearchResultActivity.class)
                .getParcelableExtra(SearchResultActivity.EXTRA_SEARCH_CRITERIA);
        assertEquals("rent", rent.getListingType());
        SearchCriteria search = route("obrolio://listing/search?listingType=sale&market=commercial",
                SearchResultActivity.class).getParcelableExtra(SearchResultActivity.EXTRA_SEARCH_CRITERIA);
        assertEquals("sale", search.getListingType());
        assertEquals("commercial", search.getMarket());
        // lastsearch opens the search form rather than the results.
        route("obrolio://listing/lastsearch", PropertySearchActivity.class);
        route("obrolio://news", NewsActivity.class);
        route("obrolio://news/category/NEWS", ArticleListActivity.class);
        // The news id is passed as an int in firstArticle; the -1 default would show up if it were
        // missing.
        assertEquals(12, route("obrolio://news/id/12", ArticlesPagerActivity.class).getIntExtra("firstArticle", -1));
    }

    @Test
    public void unknownHostOpensHomeAndBadArticleIdOpensNothing() {
        route("obrolio://nowhere/id/3", DashboardActivity.class);
        // abc is not a number, so nothing starts and route returns null at its first check.
        assertNull(route("obrolio://news/id/abc", true));
    }

    @Test
    public void outsideTaskRootOpensScreenDirectlyWithCampaign() {
        // Outside task root, utm_source and utm_campaign reach the target directly as a Campaign
        // extra.
        Intent target = route("obrolio://condo/id/1001?utm_source=mail&utm_campaign=june", false);
        assertEquals(CondoDetailsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("1001", target.getStringExtra(ID));
        Campaign campaign = target.getParcelableExtra(GuruActivity.EXTRA_CAMPAIGN);
        assertEquals("mail", campaign.getSource());
        assertEquals("june", campaign.getName());
    }

    @Test
    public void manifestTakesTheAppHostsOnly() {
        // Each of these hosts must resolve to AppIndexingActivity when the intent has the
        // browsable category, while the unlisted host nowhere resolves to no activity at all.
        String[] hosts = {"home", "listing", "newproject", "overseasproject", "condo", "residential", "commercial", "news"};
        for (String host : hosts) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("obrolio://" + host + "/id/1"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(host, AppIndexingActivity.class.getName(), RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveActivity(view, 0).activityInfo.name);
        }
        assertNull(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("obrolio://nowhere")), 0));
    }
}
