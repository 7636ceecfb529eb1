/*
 * Shows a swipeable pager of articles that starts from one article id passed in the launching
 * intent. When the user reaches the last loaded page, it fetches more article ids of the given
 * category in pages of five. The ids collect in mArticleIds, which the adapter reads both for its
 * page count and to build each ArticleFragment by position. The adapter also keeps the fragments
 * it creates, so the share menu can reach the article on screen. The toolbar background fades in
 * as the fragments report their app bar offset.
 */
package com.dormefen.android.apps.ui.news;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ArticleListRequest;
import com.dormefen.android.apps.models.ArticleList;
import com.dormefen.android.apps.models.IArticle;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.widget.ViewPagerParallaxTransformer;

import java.util.ArrayList;
import java.util.List;

public class ArticlesPagerActivity extends GuruActivity
        implements ArticleFragment.AppBarOffsetChangeListener {
    /**
     * Page size passed to ArticleListRequest on each loadMore call.
     */
    private static final int ARTICLE_LOADING_PAGE_SIZE = 5;
    /**
     * Keeps two pages alive on each side of the current one, so up to five fragments exist at
     * once.
     */
    private static final int ARTICLE_PAGER_OFFSCREEN_PAGE_LIMIT = 2;
    public static final String EXTRA_FIRST_ARTICLE = "firstArticle";
    public static final String EXTRA_ARTICLE_CATEGORY = "articleCategory";
    /**
     * Next page number to request; loadMore advances it when it builds a request, whether or not
     * that request later succeeds.
     */
    private int mPage = 1;
    ArticlesPagerAdapter mAdapter;
    private ViewPager mPager;
    private Toolbar mToolbar;
    /**
     * Set once a response is null or empty, or a request fails; after that, reaching the last page
     * no longer calls loadMore.
     */
    boolean mLoaded;
    /**
     * Ordered list of article ids without duplicates, where the index equals the pager position;
     * it starts with the first article.
     */
    List<Integer> mArticleIds = new ArrayList<>();
    private String mArticleCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articles_pager_activity);
        setTitle(null);

        Bundle extras = getIntent().getExtras();
        // Without a first article id there is nothing to show, so the activity closes before any
        // view is touched.
        if (extras == null || !extras.containsKey(EXTRA_FIRST_ARTICLE)) {
            finish();
            return;
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_text_inverse));
        // The toolbar starts fully transparent; onOffsetChanged raises its alpha later.
        mToolbar.getBackground().setAlpha(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mArticleCategory = extras.getString(EXTRA_ARTICLE_CATEGORY);
        // The id must be in the list before setupView attaches the adapter, so the pager starts
        // with a count of one.
        mArticleIds.add(extras.getInt(EXTRA_FIRST_ARTICLE));
        setupView();
        loadMore();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_chooser, menu);
        Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.menu_share).getIcon());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.accent));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            // getItemAt gives null when no fragment has been created at this position through the
            // adapter; the item then goes unhandled and the method returns false.
            ArticleFragment articleFragment = mAdapter.getItemAt(mPager.getCurrentItem());
            if (articleFragment != null && articleFragment.getArticle() != null) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        articleFragment.getArticle().getHeadline());
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        articleFragment.getArticle().getWebUrl());
                Intent shareIntent = Intent.createChooser(sendIntent,
                        getString(R.string.menu_share));
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
            } else {
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(R.id.pager);
    }

    @Override
    public void onOffsetChanged(float offset) {
        // Maps an offset from 0 to 1 onto an alpha from 0 to 255; for example, 0.5 gives 127.5,
        // which the cast truncates to 127.
        mToolbar.getBackground().setAlpha((int) (offset * 255));
    }

    private void setupView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.divider_size));
        mPager.setPageMarginDrawable(R.color.divider);
        mPager.setPageTransformer(false, new ViewPagerParallaxTransformer());
        mAdapter = new ArticlesPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fetch the next page once the last loaded article is shown
                if (!mLoaded && position == mAdapter.getCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setOffscreenPageLimit(ARTICLE_PAGER_OFFSCREEN_PAGE_LIMIT);
    }

    void loadMore() {
        if (!TextUtils.isEmpty(mArticleCategory)) {
            // The post-increment means the first call requests page 1 and leaves mPage at 2.
            addNewRequest(ArticleListRequest.createInstance(getContextWrapper(), mArticleCategory,
                    mPage++, ARTICLE_LOADING_PAGE_SIZE, (ArticleList response) -> {
                        if (response == null || response.isEmpty()) {
                            mLoaded = true;
                        } else {
                            IArticle[] items = response.getCurrentItems();
                            for (int i = 0; i < items.length; i++) {
                                // Skips ids already present, which keeps positions unique. For
                                // example, with a list of [7] and a response of [7, 9], the list
                                // becomes [7, 9] and the count becomes 2.
                                if (!mArticleIds.contains(items[i].getId())) {
                                    mArticleIds.add(items[i].getId());
                                }
                            }
                            // Ids are only ever appended, so existing pages keep their positions
                            // while the count grows.
                            mAdapter.notifyDataSetChanged();
                        }
                    }, volleyError -> mLoaded = true));
        }
    }

    private class ArticlesPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to the fragment most recently instantiated there; nothing in this
         * class ever removes an entry.
         */
        private final SparseArray<ArticleFragment> mItems = new SparseArray<>();

        ArticlesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when no fragment exists yet for the position; the article id is passed as a
         * string under "articleId".
         */
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putString("articleId",
                    String.valueOf(mArticleIds.get(position)));
            return Fragment.instantiate(ArticlesPagerActivity.this,
                    ArticleFragment.class.getName(), args);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either an existing fragment or a new one from getItem, so
            // recording it here covers both cases.
            ArticleFragment result = (ArticleFragment) super.instantiateItem(container, position);
            mItems.put(position, result);
            return result;
        }

        ArticleFragment getItemAt(int position) {
            return mItems.get(position);
        }

        @Override
        public int getCount() {
            return mArticleIds.size();
        }
    }
}
