/*
 * An article that also lists its related articles as further article details.
 */
package com.dormefen.android.apps.models;

public interface IArticleDetails extends IArticle {
    IArticleDetails[] getRelatedNews();
}
