/*
 * Swipe-to-refresh layout with the app's colours and helpers that show and hide the spinner.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.dormefen.android.apps.R;

public class ListSwipeRefreshLayout extends SwipeRefreshLayout {

    public ListSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setColorSchemeResources(R.color.primary);
        setProgressBackgroundColorSchemeResource(R.color.accent_light);
    }

    public void showRefreshing() {
        // Skips the call when the spinner is already showing.
        if (!isRefreshing()) {
            setRefreshing(true);
        }
    }

    public void hideRefreshing() {
        // Posted, so it runs on the view's message queue after work already queued.
        post(() -> setRefreshing(false));
    }
}
