/*
 * Holds one page of articles together with the total post and page counts, exposed through
 * Paginateable.
 */
package com.dormefen.android.apps.models;

public class ArticleList implements Paginateable<IArticle> {
    private int totalPosts;
    private int totalPages;
    private Article[] news;

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public int getTotalItems() {
        return totalPosts;
    }

    @Override
    public Article[] getCurrentItems() {
        return news;
    }

    /**
     * True when news is null or has no entries; getCurrentItems itself can return null.
     */
    public boolean isEmpty() {
        return news == null || news.length == 0;
    }
}
