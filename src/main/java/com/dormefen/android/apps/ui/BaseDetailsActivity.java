/*
 * A base for details screens that need a string id. newIntent stores the id under
 * BaseDetailsFragment.EXTRA_ID, and getDetailsId reads it back from the launching intent. onCreate
 * closes the screen when the id is missing or empty. Otherwise it inflates the shared details
 * layout, with content_frame as its container and no drawer indicator.
 */
package com.dormefen.android.apps.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dormefen.android.apps.R;

public class BaseDetailsActivity extends SlidingMenuActivity {

    public static Intent newIntent(Context context, Class<? extends BaseDetailsActivity> detailsActivityClass, String detailsId) {
        return new Intent(context, detailsActivityClass).putExtra(BaseDetailsFragment.EXTRA_ID, detailsId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!hasDetailsId()) {
            // The layout is not set on this path, so a missing or empty id leaves the screen
            // closing with no content.
            finish();
        } else {
            setContentView(R.layout.base_details_activity);
        }
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    protected boolean hasCustomLayout() {
        return true;
    }

    @Override
    public ViewGroup getContentView() {
        return (ViewGroup) findViewById(R.id.content_frame);
    }

    public String getDetailsId() {
        return getIntent().getStringExtra(BaseDetailsFragment.EXTRA_ID);
    }

    protected boolean hasDetailsId() {
        return !TextUtils.isEmpty(getDetailsId());
    }
}
