/*
 * Shows one news article whose id comes from the fragment arguments. onCreate requires that id,
 * onActivityCreated sends the request, and this fragment receives both the success and the error
 * callbacks. A response fills the header image, category, date and an HTML body in the WebView,
 * then adds one clickable row per related story. Failed requests are re-sent automatically until
 * the retry count reaches the limit, after which a snackbar offers a manual retry. The fragment
 * also reports how far its app bar is collapsed, as a fraction, to the parent found on attach, and
 * drops that parent on detach.
 */
package com.dormefen.android.apps.ui.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.http.NewsDetailsRequest;
import com.dormefen.android.apps.http.Response;
import com.dormefen.android.apps.models.ArticleDetails;
import com.dormefen.android.apps.models.IArticleDetails;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.AppUtils;
import com.dormefen.android.apps.util.FragmentUtils;

public class ArticleFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener<ArticleDetails> {

    /**
     * Argument key for the article id; onCreate throws if the value is missing or empty.
     */
    public static final String EXTRA_ARTICLE_ID = "articleId";
    /**
     * Maximum number of times to try and load news data due to errors.
     */
    protected static final int MAX_NUM_OF_RETRIES = 3;
    private WebView mWebView;
    private ImageView mImageView;
    private IArticleDetails mNews;
    private TextView mNewsCategoryTextView;
    private TextView mPublicationDateTextView;
    private String mArticleId;
    private ViewGroup mRelatedStories;
    private AppBarLayout mAppBar;
    /**
     * Last collapse fraction of the app bar, 0 when fully expanded and 1 when fully collapsed;
     * kept so it can be re-sent when this fragment becomes visible again.
     */
    float mAppBarOffset;
    AppBarOffsetChangeListener mListener;
    private final AppBarLayout.OnOffsetChangedListener mOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The 1.0f forces float division, since integer division would give 0 for any partial
            // collapse; for example an offset of -150 with a total scroll range of 300 gives 0.5.
            mAppBarOffset = Math.abs(verticalOffset) * 1.0f / appBarLayout.getTotalScrollRange();

            if (mListener != null) {
                mListener.onOffsetChanged(mAppBarOffset);
            }
        }
    };
    /**
     * Counts failed fetches; it is reset only by the snackbar retry action, not by a successful
     * response.
     */
    protected int mRetries = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created with an arguments bundle; getArguments() returning null
        // would fail here before the id check.
        this.mArticleId = getArguments().getString(EXTRA_ARTICLE_ID);
        if (TextUtils.isEmpty(this.mArticleId)) {
            throw new IllegalArgumentException("an article id must be passed along");
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // May stay null if no parent implements the interface, which is why every use checks for
        // null.
        mListener = FragmentUtils.getParent(this, AppBarOffsetChangeListener.class);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Re-sends the stored fraction when this page becomes visible, so the parent shows this
        // fragment's app bar state rather than the one of the page seen before.
        if (visible && mListener != null) {
            mListener.onOffsetChanged(mAppBarOffset);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.article_fragment, container, false);
        this.mNewsCategoryTextView = (TextView) view.findViewById(R.id.tvNewsCategory);
        this.mPublicationDateTextView = (TextView) view.findViewById(R.id.tvPubDate);
        this.mWebView = (WebView) view.findViewById(R.id.webview);
        this.mImageView = (ImageView) view.findViewById(R.id.ivImage);
        this.mRelatedStories = (ViewGroup) view.findViewById(R.id.relatedStories);
        this.mAppBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        // Registered here and removed in onDestroyView, so the listener is tied to this view's
        // lifetime.
        mAppBar.addOnOffsetChangedListener(mOffsetChangedListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch starts here because fetchNewsArticle calls getBaseActivity(), which needs the
        // fragment to be attached to its activity.
        fetchNewsArticle();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAppBar.removeOnOffsetChangedListener(mOffsetChangedListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onErrorResponse(Throwable error) {
        // Callbacks that arrive after the fragment has lost its activity are ignored.
        if (getBaseActivity() != null) {
            // With a limit of 3, the first failure raises the count to 1 and refetches, and the
            // second raises it to 2 and refetches; the third reaches 3 and shows the snackbar, so
            // three requests run before the user is asked.
            mRetries++;
            // Once the limit is reached, the error is shown with a retry.
            if (mRetries < MAX_NUM_OF_RETRIES) {
                fetchNewsArticle();
            } else {
                AppUtils.showSnackbar(getView(), R.string.ANDROID_ERROR_PLS_TRY_AGAIN,
                        R.string.photo_retry, (View v) -> {
                            // Resetting gives the manual retry a fresh round of automatic retries.
                            mRetries = 0;
                            fetchNewsArticle();
                        });
            }
        }
    }

    @Override
    public void onResponse(ArticleDetails response) {
        if (getBaseActivity() != null) {
            // A null response is ignored and leaves the views empty.
            if (response != null) {
                this.mNews = response;
                showNewsArticle(this.mNews);
                populateRelatedStories(this.mNews.getRelatedNews());
            }
        }
    }

    /**
     * Returns null until a response has arrived.
     */
    public IArticleDetails getArticle() {
        return mNews;
    }

    /**
     * Fetch article
     */
    private void fetchNewsArticle() {
        // This fragment is passed as both success and error listener, so the result comes back
        // through onResponse or onErrorResponse.
        final NewsDetailsRequest request = NewsDetailsRequest.createInstance(getBaseActivity().getContextWrapper(),
                mArticleId, this, this);
        getBaseActivity().addNewRequest(request);
    }

    private void showNewsArticle(IArticleDetails news) {
        // Load image
        getBaseActivity().getAnimUtils().fadeInImage(getActivity(), mImageView, news.getImageUrl());

        // Set text
        this.mNewsCategoryTextView.setText(news.getCategoryText());
        this.mPublicationDateTextView.setText(news.getDate(getActivity()));

        final String html = news.getText();

        // An empty body leaves the WebView untouched.
        if (!TextUtils.isEmpty(html)) {
            // The headline and body are merged into the article_html string template before
            // loading, with no base URL.
            this.mWebView.loadDataWithBaseURL(null, wrap(news.getHeadline(), html), "text/html", "UTF-8", null);
        }
    }

    private String wrap(String title, String html) {
        // The title fills the first format argument of the resource and the HTML fills the second.
        return getString(R.string.article_html, title, html);
    }

    /**
     * Adds a clickable list item for each related {@link IArticleDetails}.
     *
     * @param relatedStories the related {@link IArticleDetails}
     */
    private void populateRelatedStories(IArticleDetails[] relatedStories) {
        if (relatedStories == null || relatedStories.length == 0) {
            return;
        }
        // The container is made visible only when there is at least one related story to add.
        mRelatedStories.setVisibility(View.VISIBLE);
        final LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < relatedStories.length; i++) {
            final IArticleDetails relatedStory = relatedStories[i];
            // Null entries in the array are skipped without leaving a row.
            if (relatedStory != null) {
                // set data
                final View view = inflater.inflate(R.layout.list_item_news, mRelatedStories, false);

                final TextView headline = (TextView) view.findViewById(R.id.line1);
                headline.setText(relatedStory.getHeadline());

                final TextView summary = (TextView) view.findViewById(R.id.tvTeaser);
                summary.setText(relatedStory.getText());

                final ImageView ivThumb = (ImageView) view.findViewById(R.id.givThumb);
                getBaseActivity().getAnimUtils().fadeInImage(getActivity(), ivThumb, relatedStory.getThumbnail());

                // add view to list
                mRelatedStories.addView(view);
                // The lambda captures this iteration's story, so each row opens its own article.
                view.setOnClickListener(view1 -> goToRelatedStory(relatedStory));
            }
        }
    }

    void goToRelatedStory(IArticleDetails relatedStory) {
        Intent intent = new Intent(getActivity(), ArticlesPagerActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same extras keys as ArticleListFragment.goToArticlesPager, so both paths open
        // the pager in the same way.
        bundle.putString("articleCategory", relatedStory.getCategoryCode());
        bundle.putInt("firstArticle", relatedStory.getId());
        intent.putExtras(bundle);
        getBaseActivity().startActivityWithNoTransition(intent);
    }

    /**
     * Implemented by the parent that should receive the app bar collapse fraction, from 0 to 1.
     */
    interface AppBarOffsetChangeListener {
        void onOffsetChanged(float offset);
    }
}
