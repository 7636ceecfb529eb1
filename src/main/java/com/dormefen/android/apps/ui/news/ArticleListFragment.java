/*
 * Lists the articles of one category through the base recycler fragment. It reads the category
 * code from its arguments, builds a vertical adapter and requests each page for that code.
 * Clicking an article opens the pager at that article. notifyUIChange fills an empty activity
 * title from the first item's category and reports when nothing was loaded. A failure on the first
 * page offers a retry.
 */
package com.dormefen.android.apps.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.ArticleListRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.IArticle;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.util.AppUtils;

public final class ArticleListFragment extends BaseRecyclerListFragment<IArticle> {

    public static final String EXTRA_CATEGORY_CODE = "com.dormefen.android.apps.ui.news.ArticlesListFragment.EXTRA_CATEGORY_CODE";

    private String mCategoryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.mCategoryCode = bundle.getString(EXTRA_CATEGORY_CODE);
    }

    @Override
    protected void notifyUIChange() {
        // The title comes from the first item's category text only when the activity title is
        // empty, for example when the activity was started without a title extra.
        if (TextUtils.isEmpty(getActivity().getTitle()) && mAdapter.getItem(0) != null) {
            setTitle(mAdapter.getItem(0).getCategoryText());
        }
        if (this.mAdapter.getTotalItems() == 0) {
            // no articles were loaded at all
            handleEmptyResponse();
        }
    }

    @Override
    protected BaseRecyclerListFragment.PaginatedRecyclerAdapter<IArticle> createAdapter() {
        return new ArticleListAdapter(getActivity(), getBaseActivity().getAnimUtils(),
                ArticleListAdapter.LayoutOrientation.Vertical, (View view, IArticle article) -> {
            goToArticlesPager(article.getId());
        });
    }

    @Override
    protected void fetchData(final int page, Response.Listener listener) {
        final ArticleListRequest request = ArticleListRequest.createInstance(getBaseActivity().getContextWrapper(),
                mCategoryCode, page, listener, (error) -> {
                    handleErrorResponse(page);
                });
        getBaseActivity().addNewRequest(request);
    }

    void goToArticlesPager(int id) {
        final Bundle bundle = new Bundle();
        // The list's own category code is sent as the pager category, together with the clicked
        // article's id.
        bundle.putString("articleCategory", mCategoryCode);
        bundle.putInt("firstArticle", id);
        Intent intent = new Intent(getActivity(), ArticlesPagerActivity.class);
        intent.putExtras(bundle);
        getBaseActivity().startActivityWithNoTransition(intent);
    }

    private void handleEmptyResponse() {
        AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_NO_NEWS_FOUND);
    }

    void handleErrorResponse(final int page) {
        // if it's the first page, offer a retry
        if (page <= 1) {
            AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN,
                    R.string.photo_retry, (View v) -> {
                        // Uses the base class refresh to reload the list from its start.
                        refresh();
                    });
        }
    }
}
