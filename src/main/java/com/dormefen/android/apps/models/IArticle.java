/*
 * Parcelable article with id, category, headline, summary, text, image and web URLs. getDate needs
 * a Context to produce its string.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcelable;

public interface IArticle extends Parcelable {
    int getId();

    String getThumbnail();

    String getCategoryCode();

    String getCategoryText();

    String getHeadline();

    String getSummary();

    String getText();

    String getDate(Context context);

    String getImageUrl();

    String getWebUrl();
}
