package com.dormefen.android.apps.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

/**
 * App bar layout scrolling behavior that can also be created without attributes.
 */
@Deprecated
public class AppBarLayoutScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Lets the behavior be attached in code through CoordinatorLayout layout params.
     */
    public AppBarLayoutScrollingViewBehavior() {
        super();
    }

    /**
     * Needed when the behavior is named in layout XML, where it is created reflectively with these
     * arguments.
     */
    public AppBarLayoutScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
