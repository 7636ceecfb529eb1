/*
 * Hosts MortgageCalculatorFragment inside the sliding-menu shell, handing it the launching
 * intent's extras, and shows a banner ad whose delegate follows the activity's resume, pause and
 * destroy callbacks. Every touch event goes to AppUtils.dispatchTouchEvent with the focused view
 * before normal dispatch.
 */
package com.dormefen.android.apps.ui.mortgage;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.SlidingMenuActivity;
import com.dormefen.android.apps.util.AppUtils;
import com.obrolio.android.analytics.AdDelegate;

public class MortgageCalculatorActivity extends SlidingMenuActivity {

    /**
     * Key under which the fragment reads a Parcelable MortgageItem from its arguments.
     */
    public static final String EXTRA_MORTGAGE = "com.dormefen.android.apps.ui.mortgage.MortgageCalculatorFragment.EXTRA_MORTGAGE";

    /**
     * Boolean extra read by isDrawerIndicatorEnabled; when absent the indicator is enabled.
     */
    public static final String EXTRA_ENABLE_DRAWER = "com.dormefen.android.apps.ui.listings.MortgageCalculatorActivity.EXTRA_ENABLE_DRAWER";

    private AdDelegate mAdDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad container is looked up right after super.onCreate, so that call must already have
        // set a layout holding R.id.adView.
        mAdDelegate = new AdDelegate(this, (ViewGroup) findViewById(R.id.adView), R.string.admob_id_mortgage);
        mAdDelegate.loadAd();

        // On recreation the fragment manager restores the existing fragment, so it is opened only
        // on a fresh start to avoid adding it twice.
        if (savedInstanceState == null) {

            openFragment(MortgageCalculatorFragment.class, getIntent().getExtras());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();

        mAdDelegate.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();

        mAdDelegate.onPause();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAdDelegate.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return getIntent().getBooleanExtra(EXTRA_ENABLE_DRAWER, true);
    }

    /** {@inheritDoc} */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        AppUtils.dispatchTouchEvent(event, getCurrentFocus());
        return super.dispatchTouchEvent(event);
    }
}
