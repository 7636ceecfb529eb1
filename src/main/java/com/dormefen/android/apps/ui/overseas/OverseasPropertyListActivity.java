/*
 * Shows the overseas property list under an ad banner. onCreate builds the ad delegate on the
 * layout's ad view, loads an ad, and attaches the list fragment only on first creation. Each later
 * lifecycle callback is forwarded to the delegate after the superclass call.
 */
package com.dormefen.android.apps.ui.overseas;

import android.os.Bundle;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;
import com.obrolio.android.analytics.AdDelegate;

public class OverseasPropertyListActivity extends BaseDeveloperProjectListActivity {
    private AdDelegate mAdDelegate;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mAdDelegate = new AdDelegate(this, (ViewGroup) findViewById(R.id.adView), R.string.admob_id_oversea);
        mAdDelegate.loadAd();
        if (bundle == null) {
            openFragment(OverseasPropertyListFragment.class, getIntent().getExtras());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdDelegate.onDestroy();
    }
}
