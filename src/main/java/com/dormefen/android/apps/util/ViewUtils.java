package com.dormefen.android.apps.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Collection of utilities for fine adjustments on Views.
 */
public class ViewUtils {
    /**
     * The float result is truncated, not rounded: 3 dp at density 1.5 gives 4.5 and returns 4.
     */
    public static int convertDpToPixel(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Helper to show/hide views conditionally base on text
     *
     * @param tv   Text view
     * @param text Display text
     */
    public static void initTextView(@Nullable TextView tv, CharSequence text) {
        // A null view is ignored. Null or empty text hides the view rather than showing a blank.
        if (tv != null) {
            if (TextUtils.isEmpty(text)) {
                tv.setVisibility(View.GONE);
            } else {
                // SPANNABLE lets callers add spans to the text afterwards.
                tv.setText(text, TextView.BufferType.SPANNABLE);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }
}
