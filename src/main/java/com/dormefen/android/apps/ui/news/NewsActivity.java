/*
 * Shows a news screen: a list of categories, each row holding a horizontal strip of articles,
 * topped by a cover-article header and an ad banner. onCreate builds the list with the header and
 * a built-in latest-news category, then queues the cover and category requests. While a row's list
 * is not ready, getView requests that category's first page. The reply is stored in the row item
 * found by category code, or the row is removed when the reply is empty or fails. Taps on the
 * cover, a row header or an article open other activities, with the category or article passed as
 * extras.
 */
package com.dormefen.android.apps.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ArticleCoverRequest;
import com.dormefen.android.apps.http.ArticleListRequest;
import com.dormefen.android.apps.http.NewsCategoriesRequest;
import com.dormefen.android.apps.models.Article;
import com.dormefen.android.apps.models.ArticleCategory;
import com.dormefen.android.apps.models.ArticleList;
import com.dormefen.android.apps.ui.BaseArrayAdapter;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.obrolio.android.analytics.AdDelegate;

public class NewsActivity extends SlidingMenuActivity {

    ListView               mListView;
    View                   mHeaderView;
    NewsCategoriesAdapter  mAdapter;
    private AdDelegate     mAdDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_fragment);

        // The delegate loads its ad here, and the lifecycle overrides below forward resume, pause
        // and destroy to it.
        mAdDelegate = new AdDelegate(this, (ViewGroup)findViewById(R.id.adView), R.string.admob_id_news);
        mAdDelegate.loadAd();

        mListView = (ListView) findViewById(R.id.news_category_list);
        // Inflating against the list without attaching gives the header the list's layout params;
        // addHeaderView does the attaching. Adding it before setAdapter keeps it valid on platform
        // versions that reject headers added afterward.
        mHeaderView = getLayoutInflater().inflate(R.layout.news_cover_layout, mListView, false);
        mListView.addHeaderView(mHeaderView);

        mAdapter = new NewsCategoriesAdapter(this);
        // Seeding this row shows a category before the category request returns, and puts its code
        // in the adapter's map so fetchArticleList can find the row later.
        mAdapter.add(new ArticleCategory("CATEGORY_LATEST", getString(R.string.latest_news)));

        mListView.setAdapter(mAdapter);

        // Both requests are queued through addNewRequest, and their replies may arrive in either
        // order.
        fetchCover();
        fetchCategories();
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

    private void fetchCover() {

        addNewRequest(ArticleCoverRequest.createInstance(getContextWrapper(),
                (article) -> {
                    // A missing cover or a failed request drops the header, so the list starts
                    // directly with the category rows.
                    if (article == null) {
                        mListView.removeHeaderView(mHeaderView);
                    } else {
                        bindHeaderView((Article) article);
                    }
                },
                (Throwable e) -> mListView.removeHeaderView(mHeaderView)
        ));
    }

    private void fetchCategories() {

        addNewRequest(NewsCategoriesRequest.createInstance(getContextWrapper(),
                (obj) -> {
                    ArticleCategory[] articleCategories = (ArticleCategory[]) obj;
                    // The array overload also re-sets the adapter on the list, so the new rows are
                    // laid out.
                    mAdapter.add(articleCategories);
                },
                null
        ));
    }

    void fetchArticleList(String categoryCode) {

        // Only page 1 is requested here, which is the first set of items each row shows.
        addNewRequest(ArticleListRequest.createInstance(getContextWrapper(), categoryCode, 1,
                (obj) -> {
                    ArticleList news = (ArticleList) obj;
                    final ListViewItem item = mAdapter.getByCode(categoryCode);
                    // A null or empty reply removes the row. Otherwise setArticleList marks the
                    // item ready, and notifyDataSetChanged makes getView fill the row's strip.
                    if (news == null || news.isEmpty()) {
                        mAdapter.remove(item);
                    } else {
                        item.setArticleList(news);
                        mAdapter.notifyDataSetChanged();
                    }
                },
                (Throwable error) -> mAdapter.remove(mAdapter.getByCode(categoryCode))
        ));
    }

    void goToCategory(ArticleCategory category) {
        Intent intent = new Intent(this, ArticleListActivity.class);
        // The category title and code travel as extras under these key strings.
        intent.putExtra("com.dormefen.android.apps.ui.news.ArticleListActivity.EXTRA_CATEGORY_TITLE",
                category.getDescription());
        intent.putExtra("com.dormefen.android.apps.ui.news.ArticleListActivity.EXTRA_CATEGORY_CODE",
                category.getCode());
        startActivityWithNoTransition(intent);
    }

    void goToArticle(Article article) {
        Bundle extras = new Bundle();
        // The pager receives the article's category code and id, which it uses as its starting
        // article.
        extras.putString("articleCategory", article.getCategoryCode());
        extras.putInt("firstArticle", article.getId());
        Intent i = new Intent(this, ArticlesPagerActivity.class);
        i.putExtras(extras);
        startActivityWithNoTransition(i);
    }

    void bindHeaderView(Article article) {
        getAnimUtils().fadeInImage(this, (ImageView) mHeaderView.findViewById(R.id.news_cover_image),
                article.getImageUrl());
        ((TextView) mHeaderView.findViewById(R.id.news_cover_date)).setText(article.getDate(this));
        ((TextView) mHeaderView.findViewById(R.id.news_cover_title)).setText(article.getHeadline());
        // The listener captures this article, so rebinding the header replaces the tap target.
        mHeaderView.setOnClickListener((View v) -> {goToArticle(article);});
    }

    /**
     * Remembers which ArticleList a row's strip already shows. getView compares it by reference to
     * decide whether to reload the strip.
     */
    private static class CategoryHolder {
        private TextView header;
        private ArticleList articleList;
        private RecyclerView recyclerView;
    }

    /**
     * articleListReady becomes true only through setArticleList. Until then, each getView call for
     * the row starts another fetch.
     */
    private static class ListViewItem {

        private final ArticleCategory category;
        private ArticleList articleList;
        private boolean articleListReady;

        ListViewItem(ArticleCategory category) {
            this.category = category;
        }

        private ArticleCategory getCategory() {
            return category;
        }

        private ArticleList getArticleList() {
            return articleList;
        }

        private void setArticleList(ArticleList articleList) {
            this.articleList = articleList;
            this.articleListReady = true;
        }

        private boolean articleListReady() {
            return articleListReady;
        }
    }

    /**
     * Holds the rows in list order, plus a map from category code to row. A repeated code replaces
     * the map entry, but both rows stay in the list.
     */
    class NewsCategoriesAdapter extends BaseArrayAdapter<ListViewItem> {

        private final LayoutInflater mInflater;
        private ArrayMap<String, ListViewItem> mCategoryMap;

        public NewsCategoriesAdapter(Context context) {
            super(context, 0);
            mCategoryMap = new ArrayMap<>();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final CategoryHolder holder;

            // A new row view builds a holder with the header, the horizontal strip and its
            // adapter. A recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.article_list_horizontal_layout, parent, false);

                holder = new CategoryHolder();
                holder.header = (TextView) convertView.findViewById(R.id.article_list_header);
                holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.article_two_way_view);
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                // Each row gets its own horizontal adapter, created when the row view is first
                // inflated and replaced when the view is bound to a different article list.
                holder.recyclerView.setAdapter(newRowAdapter());
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();
            }

            final ListViewItem item = getItem(position);
            final ArticleCategory category = item.getCategory();

            holder.header.setText(category.getDescription());
            holder.header.setOnClickListener((View v) -> goToCategory(category));

            // addItems appends, so when the holder shows a different list and the strip already
            // has items, a fresh adapter is installed before new items are added.
            if (holder.articleList != item.getArticleList() && holder.recyclerView.getAdapter().getItemCount() != 0) {
                holder.recyclerView.setAdapter(newRowAdapter());
            }
            // Example: row 2 is first bound with no list, so it fetches. The reply sets list L and
            // notifies. On the next bind the holder has null, not L, and the strip is empty, so no
            // swap happens; the holder takes L and its items are added. Later binds with L change
            // nothing.
            if (!item.articleListReady()) {
                fetchArticleList(category.getCode());
            } else if (item.getArticleList() != null && holder.articleList != item.getArticleList()) {
                holder.articleList = item.getArticleList();
                ((ArticleListAdapter) holder.recyclerView.getAdapter()).addItems(item.getArticleList().getCurrentItems());
            }

            return convertView;
        }

        private ArticleListAdapter newRowAdapter() {
            return new ArticleListAdapter(getContext(), getAnimUtils(), ArticleListAdapter.LayoutOrientation.Horizontal,
                    (view, object) -> NewsActivity.this.goToArticle((Article) object)
            );
        }

        @Override
        public int getItemViewType(int position) {
            // Every position has its own view type, so a row is never recycled into another position.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per item.
            return getCount();
        }

        private void add(ArticleCategory[] articleCategories) {
            for (ArticleCategory category : articleCategories) {
                add(category);
            }
            // ListView reads getViewTypeCount only when an adapter is set, so re-setting it after
            // adding rows keeps one view type per row.
            mListView.setAdapter(this);
        }

        void add(ArticleCategory category) {
            final ListViewItem lvitem = new ListViewItem(category);
            // The map lets asynchronous replies find their row by category code.
            mCategoryMap.put(category.getCode(), lvitem);
            add(lvitem);
        }

        /**
         * Returns null for a code that was never added.
         */
        private ListViewItem getByCode(String categoryCode) {
            return mCategoryMap.get(categoryCode);
        }
    }
}
