/*
 * Hosts the article list for one category. It finishes at once unless the category code extra is
 * present. Otherwise it sets the title from the title extra and, on first creation, opens
 * ArticleListFragment with the code passed under that fragment's own key. An ad delegate, bound to
 * the adView container, follows the activity's lifecycle callbacks.
 */
package com.dormefen.android.apps.ui.news;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.obrolio.android.analytics.AdDelegate;

public class ArticleListActivity extends SlidingMenuActivity {

    public static final String EXTRA_CATEGORY_CODE = "com.dormefen.android.apps.ui.news.ArticleListActivity.EXTRA_CATEGORY_CODE";
    public static final String EXTRA_CATEGORY_TITLE = "com.dormefen.android.apps.ui.news.ArticleListActivity.EXTRA_CATEGORY_TITLE";
    private AdDelegate mAdDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is created before the extras check, so onResume, onPause and onDestroy
        // still get a non-null delegate when finish() is called below.
        mAdDelegate = new AdDelegate(this, (ViewGroup) findViewById(R.id.adView), R.string.admob_id_news);

        if (getIntent().getExtras() == null) {
            finish();
        } else if (!getIntent().hasExtra(EXTRA_CATEGORY_CODE)) {
            finish();
        } else {
            String title = getIntent().getStringExtra(EXTRA_CATEGORY_TITLE);
            // The title may be null when the extra is absent; ArticleListFragment then fills an
            // empty title from the first article's category.
            setTitle(title);
            // The fragment is opened only on first creation, so it is not opened again when the
            // activity is recreated from saved state.
            if (savedInstanceState == null) {
                Bundle args = new Bundle();
                args.putString(ArticleListFragment.EXTRA_CATEGORY_CODE,
                        getIntent().getStringExtra(EXTRA_CATEGORY_CODE));
                openFragment(ArticleListFragment.class, args);
            }
            mAdDelegate.loadAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdDelegate.onDestroy();
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return false;
    }
}
