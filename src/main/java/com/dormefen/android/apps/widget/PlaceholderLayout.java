package com.dormefen.android.apps.widget;

import android.view.View;

/**
 * A layout shown while the first results load.
 */
public interface PlaceholderLayout {

    /**
     * Hide the layout.
     *
     * @param emptyView view to show instead when there are no results, or null.
     */
    void hide(View emptyView);
}
