/*
 * Supplies a view pager with one ShowcaseImageFragment per media item, building each page on
 * demand from the array given at construction and passing it a one-based page number together with
 * the total item count.
 */
package com.dormefen.android.apps.ui.photos;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.ui.GuruActivity;

public class ShowcaseImagePagerAdapter extends FragmentPagerAdapter {

    private final IMediaContent[] mMediaContents;

    public ShowcaseImagePagerAdapter(GuruActivity guruActivity, IMediaContent[] mediaContents) {
        super(guruActivity.getSupportFragmentManager());
        mMediaContents = mediaContents;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions are zero-based, so the second item of a five-item array is built with 2 and 5;
        // the array is read as given and must not be null.
        return ShowcaseImageFragment.newInstance(mMediaContents[position], position + 1, mMediaContents.length);
    }

    @Override
    public int getCount() {
        return mMediaContents.length;
    }

}
