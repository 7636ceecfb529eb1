/*
 * Binds developer projects to rows of a paginated RecyclerView, each with a swipeable image pager,
 * title, address, optional price line, developer logo and viewed marker. The selected image page
 * for each position is kept in a map so a rebound row returns to the same image. While attached to
 * a RecyclerView the adapter watches the project-views content URI; a change marks the matching
 * item viewed and refreshes the list. Clicks on a row or on any of its image pages go to the
 * listener with that row's project.
 */
package com.dormefen.android.apps.ui.overseas;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IDeveloperProject;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.Viewable;
import com.dormefen.android.apps.ui.BaseRecyclerListFragment;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.ui.ListViewClickListener;
import com.dormefen.android.apps.util.AnimUtils;
import com.dormefen.android.apps.widget.ViewPagerParallaxTransformer;
import com.dormefen.android.sqlite.ObroLioContract;

import java.util.HashMap;
import java.util.Map;

public class DeveloperProjectListAdapter<T extends Viewable & IDeveloperProject> extends BaseRecyclerListFragment.PaginatedRecyclerAdapter<T> {

    LayoutInflater mInflater;
    Context mContext;
    final AnimUtils mAnimUtils;
    final ListViewClickListener<IDeveloperProject> mListener;

    /**
     * Maps row position to the image page last selected in that row; read when the row is bound
     * again.
     */
    final Map<Integer, Integer> mSelectedImages = new HashMap<>();

    /**
     * new Handler() binds to the looper of the thread that creates the adapter, so onChange runs
     * on that thread.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String projectId = ObroLioContract.ProjectViews.getProjectId(uri);
            // A project was viewed; mark the matching item
            T match = mViewables.get(projectId);
            if (match != null) {
                match.setViewed(true);
                // The whole list is refreshed because the position of the matched item is not
                // looked up.
                notifyDataSetChanged();
            }
        }
    };

    public DeveloperProjectListAdapter(Context context, AnimUtils animUtils, ListViewClickListener<IDeveloperProject> listener) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.mAnimUtils = animUtils;
        this.mListener = listener;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // notifyForDescendants is true, so changes to any URI under CONTENT_URI reach the
        // observer.
        recyclerView.getContext()
                .getContentResolver()
                .registerContentObserver(ObroLioContract.ProjectViews.CONTENT_URI, true, mContentObserver);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the registration on attach; without it the content resolver would keep
        // calling this adapter after the list is gone.
        recyclerView.getContext().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_project, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        setUpContent((ViewHolder) holder, position);
    }

    private void setUpContent(ViewHolder holder, final int position) {
        final T item = getItem(position);
        holder.viewedIndicator.setVisibility(item.isViewed() ? View.VISIBLE : View.GONE);
        holder.tvTitle.setText(item.getTitle());
        holder.tvAddress.setText(item.getDisplayedAddress());
        if (TextUtils.isEmpty(item.getPriceLine())) {
            holder.tvPriceLine.setVisibility(View.GONE);
        } else {
            holder.tvPriceLine.setVisibility(View.VISIBLE);
            holder.tvPriceLine.setText(item.getPriceLine());
        }
        holder.ivThumb.setAdapter(
                new PagerAdapter() {
                    // With no images, a single null entry keeps one page in the pager;
                    // instantiateItem then passes a null content to fadeInImage.
                    private final IMediaContent[] mediaContents =
                            item.getMediaContents() != null && item.getMediaContents().length > 0
                                    ? item.getMediaContents()
                                    : new IMediaContent[1];

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        View view =
                                mInflater.inflate(R.layout.list_item_image_view, container, false);
                        // Each page forwards its click to the listener with the row's item, just
                        // as the row itself does.
                        view.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mListener.onClick(v, item);
                                    }
                                });
                        IMediaContent image = mediaContents[position];
                        mAnimUtils.fadeInImage(mContext, (ImageView)view.findViewById(R.id.image_view), image != null ? image.getContent() : null);
                        container.addView(view);
                        return view;
                    }

                    @Override
                    public int getCount() {
                        return mediaContents.length;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }
                });
        // The parallax transformer is set only when there are at least two images to swipe
        // between.
        if (item.getMediaContents() != null && item.getMediaContents().length > 1) {
            holder.ivThumb.setPageTransformer(false, new ViewPagerParallaxTransformer());
        }
        // Falls back to page 0; the containsKey check avoids unboxing a null Integer for rows
        // never swiped.
        holder.ivThumb.setCurrentItem(mSelectedImages.containsKey(position)? mSelectedImages.get(position): 0);
        // Holders are recycled, so listeners from an earlier bind must be removed or they would
        // keep writing pages for that earlier row.
        holder.ivThumb.clearOnPageChangeListeners();
        // Captured once at bind time; the listener stores each selected page under this position.
        final int adapterPosition = holder.getAdapterPosition();
        holder.ivThumb.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                mSelectedImages.put(adapterPosition, i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        String logo = item.getDeveloperDisplayLogo();
        if (!TextUtils.isEmpty(logo)) {
            holder.ivDeveloperLogo.setVisibility(View.VISIBLE);
            ((GuruActivity) mContext)
                    .getAnimUtils()
                    .fadeInImage(mContext, holder.ivDeveloperLogo, logo, 0, false);
        } else {
            holder.ivDeveloperLogo.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClick(v, item);
                    }
                });
    }

    /**
     * Looks up each row's child views once, when the row is created, and keeps them for every
     * later bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvAddress;
        ViewPager ivThumb;
        ImageView ivDeveloperLogo;
        TextView tvPriceLine;
        View viewedIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.line1);
            tvAddress = (TextView) itemView.findViewById(R.id.line5);
            ivThumb = (ViewPager) itemView.findViewById(R.id.ivThumbPager);
            ivDeveloperLogo = (ImageView) itemView.findViewById(R.id.iv_thumbnail_developer);
            tvPriceLine = (TextView) itemView.findViewById(R.id.tv_price_line);
            viewedIndicator = itemView.findViewById(R.id.viewed_indicator);
        }
    }
}
