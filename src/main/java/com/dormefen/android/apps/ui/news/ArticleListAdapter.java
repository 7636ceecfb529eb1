/*
 * Binds IArticle items to news rows for a paginated recycler list. The orientation given at
 * construction picks either the vertical or the horizontal row layout. Each bound row shows its
 * headline, an optional teaser and time, and a thumbnail that is faded in or cleared. A click on
 * the row passes its article to the click listener.
 */
package com.dormefen.android.apps.ui.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IArticle;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.ui.ListViewClickListener;
import com.dormefen.android.apps.util.AnimUtils;

public class ArticleListAdapter extends BaseRecyclerListFragment.PaginatedRecyclerAdapter<IArticle> {

    private Context mContext;
    private AnimUtils mAnimUtils;
    private LayoutInflater mInflater;
    private final LayoutOrientation mOrientation;

    public enum LayoutOrientation {Horizontal, Vertical}

    ListViewClickListener<IArticle> mListViewClickListener;

    public ArticleListAdapter(Context context, AnimUtils animUtils, LayoutOrientation layoutOrientation,
                              ListViewClickListener<IArticle> listViewClickListener) {
        mContext = context;
        mAnimUtils = animUtils;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mOrientation = layoutOrientation;
        mListViewClickListener = listViewClickListener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The orientation is fixed per adapter, so every row uses the same layout and viewType is
        // not consulted.
        final View view = mInflater.inflate(
                mOrientation.equals(LayoutOrientation.Vertical) ? R.layout.list_item_news : R.layout.list_item_news_horizontal,
                parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IArticle news = getItem(position);
        final ViewHolder h = (ViewHolder) holder;
        if (news != null) {
            h.tvTitle.setText(news.getHeadline());
            //set optional newsteaser if present
            if (h.tvTeaser != null) {
                h.tvTeaser.setText(news.getSummary());
            }
            if (h.time != null) {
                h.time.setText(news.getDate(mContext));
            }
            //set news pic
            if (!TextUtils.isEmpty(news.getThumbnail())) {
                mAnimUtils.fadeInImage(mContext, h.ivThumb, news.getThumbnail());
            } else {
                // Clearing the image stops a recycled holder from showing the previous article's
                // thumbnail.
                h.ivThumb.setImageDrawable(null);
            }

        }

        // The listener is attached even when the item is null, and in that case it receives a null
        // article.
        h.itemView.setOnClickListener((v) -> {
            mListViewClickListener.onClick(v, news);
        });
    }

    /**
     * Holds the row's views, looked up once per inflated row; fields are null for ids missing from
     * the chosen layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        TextView tvTitle;
        TextView tvTeaser;
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ivThumb = (ImageView) itemView.findViewById(R.id.givThumb);
            this.tvTitle = (TextView) itemView.findViewById(R.id.line1);
            this.tvTeaser = (TextView) itemView.findViewById(R.id.tvTeaser);
            this.time = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
