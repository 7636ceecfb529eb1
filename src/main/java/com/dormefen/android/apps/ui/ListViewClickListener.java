/*
 * Callback for a click on a list item, given its view and model.
 */
package com.dormefen.android.apps.ui;

import android.view.View;

public interface ListViewClickListener<T> {
    public void onClick(View view, T model);
}
