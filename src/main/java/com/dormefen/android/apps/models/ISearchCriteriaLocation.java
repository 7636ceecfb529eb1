/*
 * Parcelable search location with a label and a type string that needs a Context.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcelable;

public interface ISearchCriteriaLocation extends Parcelable {
    String getType(Context context);

    String getLabel();
}
