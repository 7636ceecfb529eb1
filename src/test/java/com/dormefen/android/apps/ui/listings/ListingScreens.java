/*
 * Shared helpers for the listing tests: openListing starts the app and opens a listing's details
 * the way its rows do, and click finds a view by its exact text and taps it.
 */
package com.dormefen.android.apps.ui.listings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.android.apps.AppHost;
import com.dormefen.android.apps.ui.DashboardActivity;
import com.dormefen.android.apps.util.UserPreferenceUtil;

import org.robolectric.RuntimeEnvironment;

/** Steps shared by the listing tests: start the app, open a listing as its rows do, tap a text. */
public final class ListingScreens {
    private ListingScreens() {
    }

    /**
     * Language is set before launching so the English texts match; the listing starts from the
     * dashboard so that back leads to it.
     */
    public static ListingDetailsActivity openListing(AppHost host, String id, String type) {
        UserPreferenceUtil.setDefaultLanguage(RuntimeEnvironment.getApplication(), "en");
        host.launcher();
        Activity dashboard = host.waitFor(DashboardActivity.class);
        dashboard.startActivity(new Intent(dashboard, ListingDetailsActivity.class)
                .putExtra(ListingDetailsActivity.EXTRA_ID, id)
                .putExtra(ListingDetailsActivity.EXTRA_LISTING_TYPE, type));
        return host.waitFor(ListingDetailsActivity.class);
    }

    /** Clicks the shown view whose text is exactly the given one. */
    public static void click(Activity activity, String text) {
        // The search starts at the window's decor view so menus and headers count as well as the
        // content.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            // The error lists every visible text, which shows why the lookup failed.
            throw new AssertionError("no view with text " + text + " in " + AppHost.visibleTexts(activity));
        }
        view.performClick();
    }

    /**
     * Depth-first and pre-order: a view that is not shown is skipped with all its children, and
     * the first exact text match in child order wins.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
