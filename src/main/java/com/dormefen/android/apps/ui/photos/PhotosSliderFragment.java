/*
 * Shows a project's media as a swipeable pager of slides inside a host fragment. onCreateView
 * builds the ViewPager with a parallax transformer, and onActivityCreated reads an
 * ImageSummaryProvider from the arguments, caches its media array and only then attaches the
 * adapter. Each page is a PagerFragment that receives the whole array plus its own index under the
 * keys ShowcaseImagePagerActivity reads. Images fade in and, on tap, open that activity at the
 * same index; other media show a white play or 360 icon on black and open MediaPlayerActivity with
 * the item's content.
 */
package com.dormefen.android.apps.ui.photos;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.models.ImageSummaryProvider;
import com.dormefen.android.apps.ui.fragment.BaseFragment;
import com.dormefen.android.apps.widget.ViewPagerParallaxTransformer;

public class PhotosSliderFragment extends BaseFragment {

    public final static String EXTRA_MEDIA = "com.dormefen.android.apps.extras.EXTRA_MEDIA";
    ImageSummaryProvider mImageSummaryProvider;
    IMediaContent[] mMediaContents;
    private ViewPager mViewPager;
    private PhotosPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photos_slider_fragment, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.photos_pager);
        // Keeps two pages on each side of the current one alive, so short swipes do not rebuild
        // page fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageTransformer(false, new ViewPagerParallaxTransformer());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle extras = getArguments();
        // Without this argument the provider stays null and the adapter reports zero pages.
        if (extras != null && extras.containsKey(EXTRA_MEDIA)) {
            mImageSummaryProvider = extras.getParcelable(EXTRA_MEDIA);
        }
        if (mImageSummaryProvider != null) {
            mMediaContents = mImageSummaryProvider.getMediaContents();
        }
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mAdapter = new PhotosPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }

    private class PhotosPagerAdapter extends FragmentStatePagerAdapter {

        PhotosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count comes from the provider's image and video counts, not from the array
            // length; with 3 images and 1 video there are 4 pages, and page 3 reads
            // mMediaContents[3], so the array needs at least that many entries.
            return mImageSummaryProvider == null ? 0 : mImageSummaryProvider.getImageCount() + mImageSummaryProvider.getVideoCount();
        }

        @Override
        public Fragment getItem(int position) {
            return getCount() == 0 ? null : PagerFragment.newInstance(mMediaContents, position);
        }
    }

    /**
     * Static so the framework can recreate it with its no-argument constructor; all its state
     * comes from the arguments bundle.
     */
    public static class PagerFragment extends BaseFragment {

        private ImageView mImageView;

        public static PagerFragment newInstance(IMediaContent[] imageUrls, int currentPage) {
            final Bundle args = new Bundle();
            // Every page carries the full array so a tapped image can pass the same bundle
            // straight to ShowcaseImagePagerActivity.
            args.putParcelableArray(ShowcaseImagePagerActivity.EXTRA_IMAGE_LIST, imageUrls);
            args.putInt(ShowcaseImagePagerActivity.EXTRA_CURRENT_POSITION, currentPage);
            PagerFragment fragment = new PagerFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.photo_slider_fragment, container, false);
            mImageView = (ImageView) view.findViewById(R.id.original_image);
            // The stored index selects this page's item from the array; each element must be an
            // IMediaContent for the cast to succeed.
            final IMediaContent media = (IMediaContent) getArguments().getParcelableArray(ShowcaseImagePagerActivity.EXTRA_IMAGE_LIST)[getArguments().getInt(ShowcaseImagePagerActivity.EXTRA_CURRENT_POSITION)];
            if (media.getType() == IMediaContent.Type.IMAGE) {
                getBaseActivity().getAnimUtils().fadeInImage(getBaseActivity(), mImageView, media.getContent());
                mImageView.setOnClickListener(v -> {
                    Intent intent = new Intent(getBaseActivity(), ShowcaseImagePagerActivity.class);
                    // Forwarding the whole arguments bundle makes the pager activity open on the
                    // tapped position.
                    intent.putExtras(getArguments());
                    getBaseActivity().startActivityWithNoTransition(intent);
                });
            } else {
                view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mImageView.setBackground(null);
                } else {
                    mImageView.setBackgroundDrawable(null);
                }
                final ImageView play = (ImageView) view.findViewById(R.id.play);
                play.setVisibility(View.VISIBLE);
                Drawable playDrawable;
                // VIDEO gets the play icon; any other non-image type gets the 360 icon.
                if (media.getType() == IMediaContent.Type.VIDEO) {
                    playDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_circle_outline_black_48dp));
                } else {
                    playDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_360_black_48dp));
                }
                // The wrapped drawable takes the tint on older platform versions too; 0xFFFFFFFF
                // is opaque white, visible against the black background.
                DrawableCompat.setTint(playDrawable, 0xFFFFFFFF);
                play.setImageDrawable(playDrawable);
                mImageView.setOnClickListener(v -> {
                    Intent intent = new Intent(getBaseActivity(), MediaPlayerActivity.class);
                    // Only the content string is passed; MediaPlayerActivity finishes at once if
                    // it is empty.
                    intent.putExtra(MediaPlayerActivity.EXTRA_MEDIA, media.getContent());
                    getBaseActivity().startActivity(intent);
                });
            }
            return view;
        }
    }
}
