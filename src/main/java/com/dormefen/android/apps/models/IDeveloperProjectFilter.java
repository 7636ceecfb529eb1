/*
 * Parcelable filter option with a code and a display name.
 */
package com.dormefen.android.apps.models;

import android.os.Parcelable;

public interface IDeveloperProjectFilter extends Parcelable {
    String getFilterCode();

    String getFilterName();
}
