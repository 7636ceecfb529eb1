/*
 * Holds one page of search result items along with the overall match count, and derives the page
 * count at 15 items per page; the setters can override either number later.
 */
package com.dormefen.android.apps.models;

/**
 * Condensed, paginated search result holding {@link com.dormefen.android.apps.models.SearchResultItem}s.
 */
public class SearchResultItems implements Paginateable<SearchResultItem> {

    private final SearchResultItem[] listings;
    private int total;
    private int totalPages;

    /**
     * Rounds up, so 31 results give ceil(2.07) = 3 pages and 0 results give 0 pages.
     */
    public SearchResultItems(SearchResultItem[] listings, int total) {
        this.listings = listings;
        this.total = total;
        // 15 items per page
        this.totalPages = (int) Math.ceil(total * 1d / 15.0);
    }

    @Override
    public int getTotalItems() {
        return total;
    }

    @Override
    public SearchResultItem[] getCurrentItems() {
        return listings;
    }

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
