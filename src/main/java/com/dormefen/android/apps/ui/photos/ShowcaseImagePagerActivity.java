/*
 * Full-screen pager over a list of media items, opened with the array and a start index under
 * EXTRA_IMAGE_LIST and EXTRA_CURRENT_POSITION, the keys PhotosSliderFragment's pages forward.
 * onCreate copies the parcelable array into a typed IMediaContent array, attaches the pager
 * adapter and moves to the start page, and finishes at once when the list is missing or empty. Any
 * toolbar menu selection, including Up, closes the activity.
 */
package com.dormefen.android.apps.ui.photos;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.models.IMediaContent;
import com.dormefen.android.apps.ui.GuruActivity;
import com.dormefen.android.apps.widget.ViewPagerParallaxTransformer;

import java.util.Arrays;

public class ShowcaseImagePagerActivity extends GuruActivity {

    public static final String EXTRA_IMAGE_LIST = "imageUrls";
    public static final String EXTRA_CURRENT_POSITION = "currentPage";
    private ViewPager mPager;
    private ShowcaseImagePagerAdapter mAdapter;
    private IMediaContent[] mMediaContents;
    private int mCurrentPage;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(EXTRA_IMAGE_LIST)) {
            final Parcelable[] parcelables = bundle.getParcelableArray(EXTRA_IMAGE_LIST);
            if (parcelables != null) {
                // getParcelableArray returns a Parcelable[] that cannot be cast to
                // IMediaContent[]; copying with the target class builds a typed array and throws
                // ArrayStoreException if any element is not an IMediaContent.
                mMediaContents = Arrays.copyOf(parcelables, parcelables.length, IMediaContent[].class);
            }
            // Without a start index the pager opens on the first item.
            mCurrentPage = bundle.getInt(EXTRA_CURRENT_POSITION, 0);
        }
        if (mMediaContents != null && mMediaContents.length > 0) {
            mPager = (ViewPager) findViewById(R.id.pager);
            mAdapter = new ShowcaseImagePagerAdapter(this, mMediaContents);
            mPager.setAdapter(mAdapter);
            // The adapter is set first so the requested page exists when the pager moves to it.
            mPager.setCurrentItem(mCurrentPage, true);
            mPager.setPageTransformer(false, new ViewPagerParallaxTransformer());
            mPager.clearOnPageChangeListeners();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the activity, so any menu items added later would also close it.
        finish();
        return true;
    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }
}
