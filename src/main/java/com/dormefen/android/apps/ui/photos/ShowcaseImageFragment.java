/*
 * Shows one media item full-screen inside a showcase pager, with a footer holding a page indicator
 * and the item's caption. newInstance stores the item, its position and the total count in the
 * arguments; onCreate restores them from saved state when there is one and otherwise from the
 * arguments, and onSaveInstanceState writes them back under the same keys. Images load into a
 * zoomable PhotoView with a grey placeholder, while videos and other media show a fixed-size,
 * non-zoomable white play or 360 icon that opens MediaPlayerActivity with the item's content.
 */
package com.dormefen.android.apps.ui.photos;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.util.StringUtils;

import uk.co.senab.photoview.PhotoView;

public final class ShowcaseImageFragment extends BaseFragment {

    public final static String EXTRA_MEDIA = ShowcaseImageFragment.class.getName() + ".EXTRA_MEDIA";
    public final static String EXTRA_POSITION = ShowcaseImageFragment.class.getName() + ".EXTRA_POSITION";
    public final static String EXTRA_COUNT = ShowcaseImageFragment.class.getName() + ".EXTRA_COUNT";
    IMediaContent mMediaContent;
    private PhotoView mZoomableImageView;
    private ProgressBar mProgressBar;
    private int mPosition;
    private int mCount;
    private TextView mFooter;

    public static ShowcaseImageFragment newInstance(final IMediaContent mediaContent, int position, int count) {
        final ShowcaseImageFragment f = new ShowcaseImageFragment();
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_MEDIA, mediaContent);
        args.putInt(EXTRA_POSITION, position);
        args.putInt(EXTRA_COUNT, count);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state uses the same keys as the arguments, so both branches fill the same three
        // fields.
        if (savedInstanceState != null) {
            mMediaContent = savedInstanceState.getParcelable(EXTRA_MEDIA);
            mPosition = savedInstanceState.getInt(EXTRA_POSITION, 0);
            mCount = savedInstanceState.getInt(EXTRA_COUNT, 0);
        } else {
            mMediaContent = getArguments().getParcelable(EXTRA_MEDIA);
            mPosition = getArguments().getInt(EXTRA_POSITION, 0);
            // A missing count reads as 0, so the indicator would then show a total of 0.
            mCount = getArguments().getInt(EXTRA_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_preview_fragment, container, false);
        mZoomableImageView = (PhotoView) view.findViewById(android.R.id.icon);
        mZoomableImageView.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) view.findViewById(android.R.id.progress);
        // The progress bar is hidden here and nothing in this fragment shows it again.
        mProgressBar.setVisibility(View.GONE);
        mFooter = (TextView) view.findViewById(R.id.photo_caption);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mMediaContent is set in onCreate, which runs before this, so it is available unless the
        // arguments lacked the item.
        if (mMediaContent.getType() == IMediaContent.Type.IMAGE) {
            getBaseActivity().getAnimUtils().fadeInImage(getActivity(), mZoomableImageView, mMediaContent.getContent(), R.drawable.image_placeholder_grey, false);
        } else {
            Drawable playDrawable;
            if (mMediaContent.getType() == IMediaContent.Type.VIDEO) {
                playDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_circle_outline_black_48dp));
            } else {
                playDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_360_black_48dp));
            }
            DrawableCompat.setTint(playDrawable, 0xFFFFFFFF);
            mZoomableImageView.setImageDrawable(playDrawable);
            // CENTER draws the icon at its own size instead of stretching it, and turning zoom off
            // stops pinch gestures on the icon.
            mZoomableImageView.setScaleType(ImageView.ScaleType.CENTER);
            mZoomableImageView.setZoomable(false);
            mZoomableImageView.setOnClickListener(v -> {
                Intent intent = new Intent(getBaseActivity(), MediaPlayerActivity.class);
                intent.putExtra(MediaPlayerActivity.EXTRA_MEDIA, mMediaContent.getContent());
                getBaseActivity().startActivity(intent);
            });
        }

        // Position and count go into the format string exactly as stored, so whether the first
        // page reads as 0 or 1 depends on the position the caller passed.
        final String page = getString(R.string.ANDROID_NEWS_PAGE_INDICATOR, mPosition, mCount);
        // The caption follows the page indicator on a new line.
        mFooter.setText(StringUtils.join("\n", new String[]{page, mMediaContent.getCaption()}));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_MEDIA, mMediaContent);
        outState.putInt(EXTRA_POSITION, mPosition);
        outState.putInt(EXTRA_COUNT, mCount);
    }
}
