/*
 * Shows one property review as a vertical list: an optional introduction card, then one HTML
 * section for each non-empty location, project, analysis and summary text, each with a title
 * header drawn by an item decoration. onCreate reads the review parcelable from the launching
 * intent and finishes at once if it is absent; otherwise it wires the list, adapter and
 * decoration. When all three contact extras are present, onCreate also adds a contact fragment and
 * attaches that fragment's scroll listener to the list. The adapter's section list is the shared
 * state: the decoration asks it for a header per position and caches the measured view. The
 * toolbar share action sends the review title and link through a chooser.
 */
package com.dormefen.android.apps.ui.reviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.PropertyReviewItem;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.agents.ContactAgentFragment;
import com.dormefen.android.apps.ui.agents.ContactOptionsCallback;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.apps.util.DateUtil;
import com.dormefen.android.apps.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PropertyReviewActivity extends GuruActivity {

    /**
     * Separator placed between the author name and the formatted date in the introduction card.
     */
    private static final String BULLET_DELIMITER = " \u2022 "; // bullet
    /**
     * Intent extra key for the PropertyReviewItem parcelable, prefixed with the class name to keep
     * it distinct from other components' keys.
     */
    public static final String EXTRA_REVIEW_ITEM = PropertyReviewActivity.class.getName() + ".EXTRA_REVIEW_ITEM";

    private PropertyReviewItem mPropertyReviewItem;
    private RecyclerView mContentList;
    /**
     * Set only by setUpContactAgent when every contact extra is present; otherwise it stays null,
     * so onCreate checks it before adding the scroll listener.
     */
    private ContactAgentFragment mContactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.property_review_activity);

        Bundle bundle = getIntent().getExtras();
        // Without the review item there is nothing to show, so the else branch finishes the
        // activity; all fields then stay null, which the null check in onDestroy relies on.
        if (bundle != null && bundle.containsKey(EXTRA_REVIEW_ITEM)) {

            mPropertyReviewItem = bundle.getParcelable(EXTRA_REVIEW_ITEM);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(mPropertyReviewItem.getTitle());

            LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            Adapter adapter = new Adapter(this, getAnimUtils(), mPropertyReviewItem);

            mContentList = (RecyclerView) findViewById(R.id.content_list);
            mContentList.setLayoutManager(lm);
            mContentList.setAdapter(adapter);
            mContentList.addItemDecoration(new HeaderDecoration(adapter));
            // The section count is fixed once the adapter is built, so caching that many
            // off-screen views keeps every bound WebView and avoids rebinding it, and reloading
            // its HTML, when the user scrolls back.
            mContentList.setItemViewCacheSize(adapter.getItemCount());

            // Must run before the null check below, because it is what assigns mContactFragment.
            setUpContactAgent();

            if (mContactFragment != null) {
                mContentList.addOnScrollListener(mContactFragment.getRecyclerViewScrollListener());
            }
        } else finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item gets extra handling here; every item, share included, is still
        // passed on to the superclass.
        if (item.getItemId() == R.id.menu_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mPropertyReviewItem.getTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT, mPropertyReviewItem.getLink());

            Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.menu_share));
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(chooserIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(R.id.content);
    }

    @Override
    protected void onDestroy() {
        if (mContentList != null) {
            // Detaching the adapter recycles the list's current views, WebViews included; the null
            // check covers the case where onCreate finished without the review extra.
            mContentList.setAdapter(null);
        }
        super.onDestroy();
    }

    private void setUpContactAgent() {
        // Only reached after onCreate found the review extra, so this bundle is non-null here.
        Bundle bundle = getIntent().getExtras();
        // All three extras are required; if any is missing, no fragment is added and
        // mContactFragment stays null.
        if (bundle.containsKey(ContactOptionsCallback.EXTRA_EMAIL_TEXT)
                && bundle.containsKey(ContactOptionsCallback.EXTRA_SMS_TEXT)
                && bundle.containsKey(ContactOptionsCallback.EXTRA_TRACKABLE_CONTACT)) {

            // Only the three contact values are copied into the fragment's arguments; the review
            // item is not passed on.
            final Bundle args = new Bundle();
            args.putParcelable(
                    ContactOptionsCallback.EXTRA_TRACKABLE_CONTACT,
                    bundle.getParcelable(ContactOptionsCallback.EXTRA_TRACKABLE_CONTACT)
            );
            args.putString(
                    ContactOptionsCallback.EXTRA_EMAIL_TEXT,
                    bundle.getString(ContactOptionsCallback.EXTRA_EMAIL_TEXT));
            args.putString(
                    ContactOptionsCallback.EXTRA_SMS_TEXT,
                    bundle.getString(ContactOptionsCallback.EXTRA_SMS_TEXT));

            mContactFragment = (ContactAgentFragment) Fragment.instantiate(
                    this, ContactAgentFragment.class.getName(), args);

            // The fragment slides up on entry with no exit animation; replace swaps out any
            // fragment already in contact_container, such as one the fragment manager restored
            // after recreation.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, 0)
                    .replace(R.id.contact_container, mContactFragment, ContactAgentFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Reserves space above each details section and draws that section's title header into it.
     * Header views are built by the adapter, measured and laid out here, and cached by adapter
     * position.
     */
    private static class HeaderDecoration extends RecyclerView.ItemDecoration {

        private final Adapter mAdapter;
        /**
         * Entries are never removed; adapter positions keep their meaning because the adapter's
         * section list changes only in its constructor.
         */
        private final SparseArray<View> mHeaderViews;
        /**
         * Pixel gap below the last item, taken from the bottom_bar_height dimension.
         */
        private final int mBottomPadding;

        public HeaderDecoration(Adapter adapter) {
            mAdapter = adapter;
            mHeaderViews = new SparseArray<>();
            mBottomPadding = mAdapter.mContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            final int position = parent.getChildAdapterPosition(view);
            final View header = getHeader(parent, position);

            if (header != null) {
                // The top offset equals the measured header height, which is the gap onDrawOver
                // paints the header into; the introduction item has no header and gets no offset.
                outRect.top = header.getHeight();
            }

            // Only the last item receives the bottom gap; with four sections, that is position 3.
            if (position == mAdapter.getItemCount() - 1) {
                outRect.bottom = mBottomPadding;
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            for (int i = 0; i < parent.getChildCount(); i++) {
                final View item = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(item);
                // A view with no adapter position has no section to look up, so no header is drawn
                // for it.
                if (position == RecyclerView.NO_POSITION) continue;

                final View headerView = getHeader(parent, position);

                if (headerView != null) {
                    // Saving and restoring the canvas keeps each translation from shifting the
                    // headers drawn after it.
                    c.save();
                    // The header is drawn just above its item; once the item's top rises above the
                    // header height, the value clamps to 0 and the header stays pinned at the list
                    // top. With a 48 px header, an item top of 120 draws it at 72, and an item top
                    // of 30 draws it at 0.
                    c.translate(0, Math.max(item.getTop() - headerView.getHeight(), 0));
                    headerView.draw(c);
                    c.restore();
                }
            }
        }

        /**
         * Returns the cached, measured and laid out header view for the item at the given position.
         *
         * @param parent
         * @param position
         * @return header view at the current item, or null if the item has no header
         */
        private View getHeader(RecyclerView parent, int position) {
            // A missing entry and a null result look the same, so positions with no header (the
            // introduction) call the adapter again on every lookup and get null each time.
            View header = mHeaderViews.get(position);

            if (header == null) {
                header = mAdapter.onCreateHeaderView(parent, position);

                if (header == null) return null;

                // Headers inflated against the parent already carry params; the WRAP_CONTENT
                // fallback ensures the getLayoutParams calls below have params to read.
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    );
                }

                // measure header
                int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                // Height is UNSPECIFIED so the header takes its natural height instead of being
                // capped by the list height.
                int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

                // getChildMeasureSpec subtracts the list's horizontal padding and applies the
                // header's own width request, so a MATCH_PARENT header spans the list width minus
                // that padding.
                int childWidth = ViewGroup.getChildMeasureSpec(
                        widthSpec,
                        parent.getPaddingLeft() + parent.getPaddingRight(),
                        header.getLayoutParams().width
                );
                int childHeight = ViewGroup.getChildMeasureSpec(
                        heightSpec,
                        parent.getPaddingTop() + parent.getPaddingBottom(),
                        header.getLayoutParams().height
                );

                // The header is never attached to the list, only drawn onto its canvas, so it has
                // to be measured and laid out by hand before its height or drawing is usable.
                header.measure(childWidth, childHeight);

                // layout header
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

                mHeaderViews.put(position, header);
            }

            return header;
        }

    }

    /**
     * The whole inflated item_review_detail view is cast to a WebView, so that layout's root must
     * be a WebView.
     */
    private static class DetailsViewHolder extends RecyclerView.ViewHolder {

        final WebView mDetails;

        public DetailsViewHolder(View itemView) {
            super(itemView);
            mDetails = (WebView) itemView;
        }

    }

    private static class IntroductionViewHolder extends RecyclerView.ViewHolder {

        final ImageView mCoverImage;
        final TextView mTitle;
        final TextView mAuthorDate;
        final WebView mContent;

        public IntroductionViewHolder(View itemView) {
            super(itemView);

            mCoverImage = (ImageView) itemView.findViewById(R.id.review_cover);
            mTitle = (TextView) itemView.findViewById(R.id.review_title);
            mAuthorDate = (TextView) itemView.findViewById(R.id.review_author_date);
            mContent = (WebView) itemView.findViewById(R.id.review_content);
        }

    }

    /**
     * Turns the review into an ordered list of sections. A null entry marks the introduction, and
     * each Pair holds a section title and its body text. That order fixes each position's view
     * type, binding and header.
     */
    private static class Adapter extends RecyclerView.Adapter {

        private static final int ITEM_TYPE_INTRODUCTION = 1;
        private static final int ITEM_TYPE_DETAILS = 2;

        private final Context mContext;
        private final AnimUtils mAnimUtils;
        private final PropertyReviewItem mPropertyReviewItem;
        private final List<Pair<String, String>> mReviewContent;

        Adapter(Context context, AnimUtils animUtils, PropertyReviewItem propertyReviewItem) {
            mContext = context;
            mAnimUtils = animUtils;
            mPropertyReviewItem = propertyReviewItem;

            // For a review with an introduction, no location, no project, and both analysis and
            // summary text, the list becomes [null, analysis, summary], so positions 0, 1 and 2
            // are the introduction, analysis and summary.
            mReviewContent = new ArrayList<>();

            // The introduction can only come first; its entry is null because its binding reads
            // the title, cover, author and text straight from the review item.
            if (!TextUtils.isEmpty(propertyReviewItem.getContent().getIntroduction())) {
                mReviewContent.add(null);
            }
            if (!TextUtils.isEmpty(propertyReviewItem.getContent().getLocation())) {
                mReviewContent.add(Pair.create(
                        mContext.getString(R.string.property_review_location),
                        propertyReviewItem.getContent().getLocation()
                ));
            }
            if (!TextUtils.isEmpty(propertyReviewItem.getContent().getProject())) {
                mReviewContent.add(Pair.create(
                        mContext.getString(R.string.property_review_project),
                        propertyReviewItem.getContent().getProject()));
            }
            if (!TextUtils.isEmpty(propertyReviewItem.getContent().getAnalysis())) {
                mReviewContent.add(Pair.create(
                        mContext.getString(R.string.property_review_analysis),
                        propertyReviewItem.getContent().getAnalysis()));
            }
            if (!TextUtils.isEmpty(propertyReviewItem.getContent().getSummary())) {
                mReviewContent.add(Pair.create(
                        mContext.getString(R.string.property_review_summary),
                        propertyReviewItem.getContent().getSummary()));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Stays null for any other view type, but getItemViewType only ever returns the two
            // handled below.
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case ITEM_TYPE_INTRODUCTION:
                    final View introduction = inflater.inflate(R.layout.item_review_intro, parent, false);
                    viewHolder = new IntroductionViewHolder(introduction);
                    break;
                case ITEM_TYPE_DETAILS:
                    final View contents = inflater.inflate(R.layout.item_review_detail, parent, false);
                    viewHolder = new DetailsViewHolder(contents);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding dispatches by holder class; the details overload also needs the position to
            // find its Pair.
            if (holder instanceof IntroductionViewHolder) {
                onBindViewHolder((IntroductionViewHolder) holder);
            } else if (holder instanceof DetailsViewHolder) {
                onBindViewHolder((DetailsViewHolder) holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            final Pair<String, String> item = mReviewContent.get(position);

            if (item == null) {
                return ITEM_TYPE_INTRODUCTION;
            } else {
                return ITEM_TYPE_DETAILS;
            }
        }

        @Override
        public int getItemCount() {
            return mReviewContent.size();
        }

        private void onBindViewHolder(IntroductionViewHolder holder) {
            mAnimUtils.fadeInImage(mContext, holder.mCoverImage, mPropertyReviewItem.getCoverImageUrl());
            holder.mTitle.setText(mPropertyReviewItem.getTitle());

            final String formattedDate = DateUtil.toHumanReadableDate(mPropertyReviewItem.getDate(), mContext);
            // Produces the author name, the bullet separator, then the human-readable date.
            holder.mAuthorDate.setText(StringUtils.join(BULLET_DELIMITER, new String[]{
                    mPropertyReviewItem.getAuthor().getName(),
                    formattedDate
            }));

            // The introduction text is wrapped by getHtmlData and loaded with no base or history
            // URL.
            holder.mContent.loadDataWithBaseURL(
                    null,
                    getHtmlData(mPropertyReviewItem.getContent().getIntroduction()),
                    "text/html",
                    "UTF-8",
                    null);
        }

        private void onBindViewHolder(DetailsViewHolder holder, int position) {
            // Only the body (second) is loaded here; the title (first) appears through the header
            // decoration instead.
            holder.mDetails.loadDataWithBaseURL(
                    null,
                    getHtmlData(mReviewContent.get(position).second),
                    "text/html",
                    "UTF-8",
                    null);
        }

        /**
         * Returns null for the introduction entry, which the decoration treats as no header;
         * details positions get a TextView holding the section title, inflated with the list as
         * parent but not attached to it.
         */
        private View onCreateHeaderView(RecyclerView parent, int position) {
            final Pair<String, String> reviewContent = mReviewContent.get(position);
            final TextView header;

            if (reviewContent == null) {
                header = null;
            } else {
                header = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_review_header, parent, false);
                header.setText(reviewContent.first);
            }

            return header;
        }

        private String getHtmlData(String data) {
            // Fills the review_section_html string resource with the app background color and the
            // section text. Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six
            // upper-case hex digits, so an opaque 0xFF00FF00 becomes #00FF00.
            return mContext.getResources().getString(
                    R.string.review_section_html,
                    String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(mContext, R.color.background))),
                    data
            );
        }

    }
}
