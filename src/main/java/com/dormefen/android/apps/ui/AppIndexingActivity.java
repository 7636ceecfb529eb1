/*
 * Routes incoming deep-link URIs to app screens. Each intent goes through handleIntent, whether it
 * arrives at creation or later through onNewIntent. handleIntent asks resolve to classify the URI
 * by host and first path segment into an AppIndexingSection. It then picks a target activity and
 * fills a Bundle, usually with the URI's last path segment as an id. Any campaign parsed from the
 * URI is added, and goToNextActivity starts the target, wrapping it in the splash screen when this
 * activity is the task root, then finishes.
 */
package com.dormefen.android.apps.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.Campaign;
import com.dormefen.android.apps.models.SearchCriteria;
import com.dormefen.android.apps.ui.condo.AutoSuggestActivity;
import com.dormefen.android.apps.ui.condo.CondoDetailsActivity;
import com.dormefen.android.apps.ui.condo.CondoDetailsFragment;
import com.dormefen.android.apps.ui.listings.ListingDetailsActivity;
import com.dormefen.android.apps.ui.listings.SearchResultActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectDetailsActivity;
import com.dormefen.android.apps.ui.newprojects.NewProjectDetailsFragment;
import com.dormefen.android.apps.ui.newprojects.NewProjectsListActivity;
import com.dormefen.android.apps.ui.news.ArticleListActivity;
import com.dormefen.android.apps.ui.news.ArticlesPagerActivity;
import com.dormefen.android.apps.ui.news.NewsActivity;
import com.dormefen.android.apps.ui.overseas.OverseasDetailsActivity;
import com.dormefen.android.apps.ui.overseas.OverseasDetailsFragment;
import com.dormefen.android.apps.ui.overseas.OverseasPropertyListActivity;
import com.dormefen.android.apps.ui.overseas.OverseasPropertyListFragment;
import com.dormefen.android.apps.ui.search.CommercialSearchActivity;
import com.dormefen.android.apps.ui.search.PGConfigSearchFilter;
import com.dormefen.android.apps.ui.search.PropertySearchActivity;
import com.dormefen.android.apps.util.LogUtils;

import java.util.List;

public class AppIndexingActivity extends GuruActivity {
    private static final String TAG = AppIndexingSection.class.getSimpleName();
    /**
     * getFirstPath prepends this, so a path such as /id/42 yields "/id", which is then compared
     * with the path-prefix string resources.
     */
    private static final String PATH_LAUNCHER = "/";

    public static final String SEARCH_QUERY_REGION = "region";
    public static final String SEARCH_QUERY_DISTRICT = "district";
    public static final String SEARCH_QUERY_AREA = "area";
    public static final String SEARCH_QUERY_PROPERTY_TYPE = "propertyType";
    public static final String SEARCH_QUERY_MARKET = "market";
    public static final String SEARCH_QUERY_LISTING_TYPE = "listingType";
    public static final String SEARCH_QUERY_PROPERTY_SUB_TYPE = "propertySubType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public ViewGroup getContentView() {
        // There is no content view because the activity only forwards to another screen and then
        // finishes.
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An already running instance receives later deep links here instead of in onCreate, so
        // they take the same routing path.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();

        // An intent with no data URI starts nothing and leaves this activity open.
        if (uri != null) {
            Class<? extends Activity> nextActivityClass;
            Bundle extras = new Bundle();

            // resolve returns a constant on every path and falls back to home, so the switch never
            // sees null.
            switch (resolve(uri)) {
                case new_project:
                    nextActivityClass = NewProjectDetailsActivity.class;
                    // For a path of one segment, the last segment is that same segment, so it is
                    // what gets passed as the id.
                    extras.putString(NewProjectDetailsFragment.EXTRA_ID, uri.getLastPathSegment());
                    break;

                case new_project_list:
                    nextActivityClass = NewProjectsListActivity.class;
                    break;

                case condo:
                    nextActivityClass = AutoSuggestActivity.class;
                    break;

                case condo_profile:
                    nextActivityClass = CondoDetailsActivity.class;
                    extras.putString(CondoDetailsFragment.EXTRA_ID, uri.getLastPathSegment());
                    break;

                case overseas_project:
                    nextActivityClass = OverseasDetailsActivity.class;
                    extras.putString(OverseasDetailsFragment.EXTRA_ID, uri.getLastPathSegment());
                    break;

                case overseas_project_list_with_country:
                    // With no break, execution falls into overseas_project_list, which picks the
                    // list activity, so this case only adds the country-code filter taken from the
                    // last segment.
                    extras.putString(OverseasPropertyListFragment.EXTRAS_FILTER_COUNTRY_CODE, uri.getLastPathSegment());

                case overseas_project_list:
                    nextActivityClass = OverseasPropertyListActivity.class;
                    break;

                case residential:
                    nextActivityClass = PropertySearchActivity.class;
                    break;

                case commercial:
                    nextActivityClass = CommercialSearchActivity.class;
                    break;

                case search_by_listing_type:
                    nextActivityClass = SearchResultActivity.class;

                    // When the listing host has no path, getLastPathSegment returns null, so the
                    // default criteria are requested with a null type. A path like /type/X passes
                    // "X".
                    extras.putParcelable(
                            "searchCriteria",
                            PGConfigSearchFilter.getDefaultSearchCriteria(uri.getLastPathSegment())
                    );
                    break;

                case search:
                    nextActivityClass = SearchResultActivity.class;
                    // The criteria are built from the whole URI, not just one segment.
                    extras.putParcelable(
                            "searchCriteria",
                            SearchCriteria.fromDeepLink(uri)
                    );
                    break;

                case last_search:
                    // Reuses the stored last search when there is one; otherwise the user lands on
                    // the search form.
                    SearchCriteria searchCriteria = PGConfigSearchFilter.getLastSearchCriteria(this);
                    if (searchCriteria != null) {
                        nextActivityClass = SearchResultActivity.class;
                        extras.putParcelable("searchCriteria", searchCriteria);
                    } else {
                        nextActivityClass = PropertySearchActivity.class;
                    }
                    break;

                case listing_detail:
                    nextActivityClass = ListingDetailsActivity.class;
                    extras.putString(ListingDetailsActivity.EXTRA_ID, uri.getLastPathSegment());
                    break;

                case property_news:
                    nextActivityClass = NewsActivity.class;
                    break;

                case article_list:
                    nextActivityClass = ArticleListActivity.class;
                    extras.putString("com.dormefen.android.apps.ui.news.ArticleListActivity.EXTRA_CATEGORY_CODE", uri.getLastPathSegment());
                    break;

                case article_detail:
                    // The boxed Integer stays null when parsing fails. Integer.parseInt also
                    // throws NumberFormatException for a null segment, so a path with no id lands
                    // in the same branch.
                    Integer firstArticleId = null;
                    try {
                        firstArticleId = Integer.parseInt(uri.getLastPathSegment());
                    } catch (NumberFormatException exp) {
                        LogUtils.e(TAG, "invalie article ID");
                    }
                    if (firstArticleId == null) {
                        // Without a numeric id nothing is launched: the activity closes and the
                        // campaign step below is skipped.
                        finish();
                        return;
                    }

                    nextActivityClass = ArticlesPagerActivity.class;
                    extras.putInt("firstArticle", firstArticleId);
                    break;

                default:
                    // Reached for home, which resolve also returns for an empty or unrecognised
                    // host.
                    nextActivityClass = DashboardActivity.class;
                    break;
            }

            // Campaign data is read from the same URI for every section and attached only when
            // fromUri finds one.
            Campaign campaign = Campaign.fromUri(uri);
            if (campaign != null) {
                extras.putParcelable(GuruActivity.EXTRA_CAMPAIGN, campaign);
            }

            goToNextActivity(nextActivityClass, extras);
        }
    }

    /*
     * When this activity is the root of its task, the target is launched through the splash
     * screen, which forwards to it with the given extras.
     */
    private void goToNextActivity(Class<? extends Activity> nextActivityClass, Bundle extras) {
        Intent nextActivityIntent = new Intent(this, nextActivityClass);

        if (isTaskRoot()) {
            Intent launcherIntent = new Intent(this, SplashActivity.class);
            launcherIntent.putExtra(SplashActivity.EXTRA_FORWARD_INTENT, nextActivityIntent);
            launcherIntent.putExtra(SplashActivity.EXTRA_FORWARD_EXTRA, extras);

            // The splash intent replaces the target. The extras travel beside the wrapped intent
            // rather than on it, for the splash screen to forward.
            nextActivityIntent = launcherIntent;
        } else {
            // Inside an existing task the target is started directly, carrying the extras.
            nextActivityIntent.putExtras(extras);
        }

        startActivity(nextActivityIntent);
        // Finishing takes this routing step off the back stack, so Back does not return here.
        finish();
    }

    /**
     * These are the routing outcomes produced by resolve and switched on in handleIntent. home has
     * no case of its own and is handled by default.
     */
    enum AppIndexingSection {
        home,
        new_project,
        new_project_list,
        condo,
        condo_profile,
        overseas_project,
        overseas_project_list,
        overseas_project_list_with_country,
        listing_detail,
        search_by_listing_type,
        search,
        last_search,
        property_news,
        article_list,
        article_detail,
        residential,
        commercial,
    }

    /**
     * Compares the host with string resources in a fixed order and returns at the first match.
     * Under a matching host, the slash-prefixed first path segment selects the variant. For
     * example, on the listing host a prefix equal to app_indexing_path_prefix_id gives
     * listing_detail, while a missing or unknown prefix gives search_by_listing_type.
     */
    private AppIndexingSection resolve(Uri uri) {
        String host = uri.getHost();
        String firstPath = getFirstPath(uri);

        // TextUtils.isEmpty also covers a null host, so host.equals below never runs on null.
        if (TextUtils.isEmpty(host) || host.equals(getString(R.string.app_indexing_host_home))) {
            return AppIndexingSection.home;
        }

        if (host.equals(getString(R.string.app_indexing_host_new_project))) {
            return TextUtils.isEmpty(firstPath)
                    ? AppIndexingSection.new_project_list
                    : AppIndexingSection.new_project;
        }

        if (host.equals(getString(R.string.app_indexing_host_condo))) {
            return TextUtils.isEmpty(firstPath)
                    ? AppIndexingSection.condo
                    : AppIndexingSection.condo_profile;
        }

        if (host.equals(getString(R.string.app_indexing_host_residential))) {
            return AppIndexingSection.residential;
        }

        if (host.equals(getString(R.string.app_indexing_host_commercial))) {
            return AppIndexingSection.commercial;
        }

        if (host.equals(getString(R.string.app_indexing_host_overseas_project))) {
            // An unknown prefix falls back to the unfiltered list rather than a detail screen.
            return TextUtils.isEmpty(firstPath)
                    ? AppIndexingSection.overseas_project_list
                    : firstPath.equals(getString(R.string.app_indexing_path_prefix_id))
                    ? AppIndexingSection.overseas_project
                    : firstPath.equals(getString(R.string.app_indexing_path_prefix_code))
                    ? AppIndexingSection.overseas_project_list_with_country
                    : AppIndexingSection.overseas_project_list;
        }

        if (host.equals(getString(R.string.app_indexing_host_listing))) {
            return TextUtils.isEmpty(firstPath)
                    ? AppIndexingSection.search_by_listing_type
                    : firstPath.equals(getString(R.string.app_indexing_path_prefix_id))
                    ? AppIndexingSection.listing_detail
                    : firstPath.equals(getString(R.string.app_indexing_path_prefix_type))
                    ? AppIndexingSection.search_by_listing_type
                    : firstPath.equals(getString(R.string.app_indexing_path_prefix_search))
                    ? AppIndexingSection.search
                    : firstPath.equals(getString(R.string.app_indexing_path_prefix_last_search))
                    ? AppIndexingSection.last_search
                    : AppIndexingSection.search_by_listing_type;
        }

        if (host.equals(getString(R.string.app_indexing_host_property_news))) {
            // Only the id prefix leads to a single article; an unknown prefix shows the news home.
            return TextUtils.isEmpty(firstPath)
                    ? AppIndexingSection.property_news
                    : firstPath.equals(getString(R.string.app_indexing_path_prefix_id))
                        ? AppIndexingSection.article_detail
                        : firstPath.equals(getString(R.string.app_indexing_path_prefix_cagtegory))
                    ? AppIndexingSection.article_list
                    : AppIndexingSection.property_news;
        }

        return AppIndexingSection.home;
    }

    /**
     * Returns null when the path has no segments, which resolve treats as empty through
     * TextUtils.isEmpty. Otherwise it returns the first segment with a leading slash, so /code/xy
     * gives "/code".
     */
    private String getFirstPath(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.isEmpty()) {
            return null;
        }
        return PATH_LAUNCHER + pathSegments.get(0);
    }
}
