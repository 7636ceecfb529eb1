/*
 * Callback through which a new title and optional subtitle are reported.
 */
package com.dormefen.android.apps.ui;

public interface DynamicTitleCallbacks {

    void onTitleChanged(CharSequence title, String subtitle);

}
