/*
 * Shows a web page in a fragment under the title passed in the launching intent, and finishes at
 * once when that title extra is absent. onCreate hands off to showWebContent, which opens a new
 * fragment on first creation and looks up the existing one when the activity is recreated. When
 * offline it shows a snackbar instead, and its retry action calls showWebContent again.
 * mWebFragment is set only once content is shown, and it decides what Back does.
 */
package com.dormefen.android.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dormefen.android.apps.R;
import com.dormefen.android.apps.ui.fragment.WebFragment;
import com.dormefen.android.apps.util.AppUtils;

public class WebActivity extends SlidingMenuActivity {

    private WebFragment mWebFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_activity);

        Bundle args = getIntent().getExtras();
        // The title extra is the only launch requirement; without it the activity closes before
        // any content is built.
        if (args != null && args.containsKey(Intent.EXTRA_TITLE)) {
            setTitle(args.getString(Intent.EXTRA_TITLE));
            showWebContent(savedInstanceState);
        }
        else {
            finish();
        }
    }

    void showWebContent(final Bundle savedInstanceState) {

        // A non-null savedInstanceState means the activity is being recreated, so the fragment is
        // looked up rather than opened a second time.
        if (hasNetworkConnection())
            mWebFragment = (savedInstanceState == null)
                    ? openFragment(R.id.webFragment, WebFragment.class)
                    : findFragment(WebFragment.class);
        else
            AppUtils.showSnackbar(getContentView(), R.string.no_internet_connection,
                    R.string.photo_retry, view -> showWebContent(savedInstanceState));
    }

    @Override
    protected boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
            // With the web page shown, Back steps back in its history. Offline, with no page, it
            // goes to super and leaves the activity.
            case KeyEvent.KEYCODE_BACK:
                if (mWebFragment != null) {
                    mWebFragment.goBack();
                    ret = true;
                } else
                    ret = super.onKeyDown(keyCode, event);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
