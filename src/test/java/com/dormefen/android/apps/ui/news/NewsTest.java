/*
 * Drives the property news screens through AppHost under Robolectric: news opened from the
 * dashboard drawer, the cover article's body in the article pager, one category's article list,
 * paging in the latest-news list, and the order in which the pager collects articles. The
 * class-wide tall screen lets the category ListView lay out every row as a child, so the loop
 * below can find each header. The paging test overrides this with a normal height so that only
 * part of the first page is laid out and scrolling reaches the next page.
 */
package com.dormefen.android.apps.ui.news;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Property news from the drawer, article lists with paging, the article pager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp-xhdpi")
public class NewsTest {
    private AppHost host;

    @Before
    public void setUp() {
        // English is chosen before each test because every assertion compares against English
        // texts.
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host = new AppHost();
    }

    @Test
    public void drawerShowsCoverAndCategoriesThenArticleBodyAndCategoryList() {
        host.launcher();
        host.waitFor(DashboardActivity.class).findViewById(R.id.drawer_property_news).performClick();
        NewsActivity news = host.waitFor(NewsActivity.class);

        assertEquals("Jakarta condo prices steady in Q3",
                ((TextView) news.findViewById(R.id.news_cover_title)).getText().toString());
        List<String> texts = AppHost.visibleTexts(news);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Latest news", "Market News",
                "Property Guides", "Lifestyle", "Finance & Mortgage")));

        // The cover header opens the pager on the cover article. Its WebView body is checked
        // through the HTML last passed to loadDataWithBaseURL, because Robolectric does not render
        // web content.
        news.mHeaderView.performClick();
        ArticlesPagerActivity pager = host.waitFor(ArticlesPagerActivity.class);
        WebView body = pager.findViewById(R.id.webview);
        assertThat(shadowOf(body).getLastLoadDataWithBaseURL().data,
                containsString("what they mean for buyers, sellers and renters"));
        // Finishing the pager brings the news screen back, so its category list can be clicked.
        pager.finish();
        host.pump();

        ListView rows = news.findViewById(R.id.news_category_list);
        // A ListView only has child views for the rows it has laid out, so the loop searches those
        // children for the header reading Property Guides and clicks it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView header = rows.getChildAt(i).findViewById(R.id.article_list_header);
            if (header != null && header.getText().toString().equals("Property Guides")) {
                header.performClick();
            }
        }
        ArticleListActivity list = host.waitFor(ArticleListActivity.class);
        assertEquals("Property Guides", list.getTitle().toString());
        assertTrue(AppHost.visibleTexts(list).contains("How to read a land certificate (SHM vs HGB)"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void latestNewsListLoadsItsSecondPageOnScrollAndTakesItsTitleFromTheArticles() {
        // This opens the list directly with the latest-news category code. The first page holds 10
        // articles, and the screen title is expected to come from those articles (here Finance &
        // Mortgage) rather than from the category.
        ArticleListActivity list = (ArticleListActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
                ArticleListActivity.class).putExtra(ArticleListActivity.EXTRA_CATEGORY_CODE, "CATEGORY_LATEST"));
        RecyclerView recycler = list.findViewById(R.id.result_item_recycler_view);
        assertEquals(10, recycler.getAdapter().getItemCount());
        assertEquals("Finance & Mortgage", list.getTitle().toString());

        // Scrolling far past the end reaches the last row, which should load page two. The first
        // page's 10 articles plus 2 more gives 12.
        recycler.scrollBy(0, 10000);
        host.pump();
        assertEquals(12, recycler.getAdapter().getItemCount());
    }

    @Test
    public void pagerAddsTheCategorysOtherArticlesOnceAfterTheFirst() {
        ArticlesPagerActivity pager = (ArticlesPagerActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(),
                ArticlesPagerActivity.class).putExtra("articleCategory", "market").putExtra("firstArticle", 9002));
        // The pager starts with the requested article 9002, then appends the other market articles
        // in the order shown, without listing 9002 a second time.
        assertEquals(Arrays.asList(9002, 9001, 9008, 9010, 9005), pager.mArticleIds);
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(4);
        host.pump();
        // After moving to the last of the 5 pages, the category must not be appended again: the
        // count stays 5, and mLoaded records that the load has already happened.
        assertEquals(5, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(pager.mLoaded);
    }
}
