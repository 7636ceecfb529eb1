/*
 * Fills itself with loading placeholder rows and later animates them away. On each size change it
 * inflates enough rows to cover the display height. hide either fades the whole layout out, or
 * slides each row's parts off screen in a staggered cascade while an empty view slides up from the
 * bottom. In both cases the layout detaches itself from its parent when the animation ends.
 */
package com.dormefen.android.apps.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.dormefen.android.apps.R;

public class SearchResultPlaceholderLayout extends LinearLayout implements PlaceholderLayout {
    private static final int ANIMATION_DURATION = 500;
    private static final float ANIMATION_FACTOR = 1f;
    private static final int PLACEHOLDER_ANIMATION_DELAY = 25;
    private static final int EMPTY_VIEW_ANIMATION_DELAY = 50;
    
    public SearchResultPlaceholderLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchResultPlaceholderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Resources res = getResources();
        // Adds one row per itemHeight step up to the display height. For a 1920 px display and 200
        // px rows, i runs 0, 200 … 1800, which adds 10 rows. Rows are appended on every size
        // change, and earlier ones are not removed.
        int itemHeight = (int) res.getDimensionPixelSize(R.dimen.list_item_placeholder_height);
        int displayHeight = res.getDisplayMetrics().heightPixels;
        for (int i = 0; i < displayHeight; i += itemHeight) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_placeholder, this, false);
            addView(view);
        }
    }

    /**
     * Hide the layout.
     * @param emptyView view to slide in while the placeholders move out, or null to just fade out.
     */
    public void hide(final View emptyView) {
        if (emptyView == null) {
            ViewCompat.animate(this).alpha(0f).setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    super.onAnimationEnd(view);
                    removeSelf();
                }
            }).start();
        } else {
            ViewPropertyAnimatorCompatSet animatorSet = new ViewPropertyAnimatorCompatSet();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int thumbWidth = (int) getResources().getDimensionPixelSize(R.dimen.thumbnail_width_listing);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Staggers the rows by 25 ms each, so row 0 starts at once and row 4 starts after
                // 100 ms.
                int delay = (int) (i * PLACEHOLDER_ANIMATION_DELAY * ANIMATION_FACTOR);
                // The thumb moves left by its own width, the content moves right by the display
                // width minus the thumb width, and the divider moves right by the full display
                // width.
                animatorSet.play(ViewCompat.animate(child.findViewById(R.id.thumb)).translationX(-thumbWidth).setStartDelay(delay))
                           .play(ViewCompat.animate(child.findViewById(R.id.content)).translationX((float) width - thumbWidth).setStartDelay(delay))
                           .play(ViewCompat.animate(child.findViewById(R.id.divider)).translationX((float) width).setStartDelay(delay));
            }
            // Places the empty view a full display height down first, so its move to 0 after 50 ms
            // slides it up into place.
            ViewCompat.setTranslationY(emptyView, height);
            ViewPropertyAnimatorCompat emptyViewAtomator = ViewCompat.animate(emptyView).translationY(0).setStartDelay(EMPTY_VIEW_ANIMATION_DELAY);
            // The 500 ms duration and the interpolator apply to every animation in the set, and
            // the listener runs its end handler after the whole set finishes.
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration((long) (ANIMATION_DURATION * ANIMATION_FACTOR))
                    .play(emptyViewAtomator)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            super.onAnimationEnd(view);
                            // Raises the empty view within its own parent's drawing order before
                            // the placeholders are detached.
                            emptyView.bringToFront();
                            removeSelf();
                        }
                    }).start();
        }
    }

    void removeSelf() {
        // Detaches only when the parent is a ViewGroup; otherwise the layout stays where it is.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

}
