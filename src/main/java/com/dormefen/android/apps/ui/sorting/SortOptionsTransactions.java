/*
 * Pairs each sortable transaction field from SearchBuilder.SortOptions with an ascending or
 * descending SearchBuilder.OrderOptions, so that a single constant names a complete sort choice.
 * Each field appears exactly twice, as NAME_ASC and NAME_DESC, which gives eighteen constants over
 * nine fields. Code can pass or store one constant and read both halves back through the two
 * getters.
 */
package com.dormefen.android.apps.ui.sorting;

import com.dormefen.android.apps.http.SearchBuilder;

public enum SortOptionsTransactions {
    DATE_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_DATE, SearchBuilder.OrderOptions.ASC),
    DATE_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_DATE, SearchBuilder.OrderOptions.DESC),
    SIZE_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_SIZE, SearchBuilder.OrderOptions.ASC),
    SIZE_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_SIZE, SearchBuilder.OrderOptions.DESC),
    PSF_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_PSF, SearchBuilder.OrderOptions.ASC),
    PSF_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_PSF, SearchBuilder.OrderOptions.DESC),
    PRICE_RENT_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_PRICE_RENT, SearchBuilder.OrderOptions.ASC),
    PRICE_RENT_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_PRICE_RENT, SearchBuilder.OrderOptions.DESC),
    PRICE_SALE_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_PRICE_SALE, SearchBuilder.OrderOptions.ASC),
    PRICE_SALE_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_PRICE_SALE, SearchBuilder.OrderOptions.DESC),
    BEDROOMS_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_BEDROOMS, SearchBuilder.OrderOptions.ASC),
    BEDROOMS_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_BEDROOMS, SearchBuilder.OrderOptions.DESC),
    UNIT_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_UNIT, SearchBuilder.OrderOptions.ASC),
    UNIT_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_UNIT, SearchBuilder.OrderOptions.DESC),
    TYPEOFSALE_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_TYPEOFSALE, SearchBuilder.OrderOptions.ASC),
    TYPEOFSALE_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_TYPEOFSALE, SearchBuilder.OrderOptions.DESC),
    BLOCK_ASC(SearchBuilder.SortOptions.TRANSACTIONS_BY_BLOCK, SearchBuilder.OrderOptions.ASC),
    BLOCK_DESC(SearchBuilder.SortOptions.TRANSACTIONS_BY_BLOCK, SearchBuilder.OrderOptions.DESC);

    /**
     * Both fields are private and written only by the constructor, so each constant's field and
     * direction stay fixed once the enum is loaded.
     */
    private SearchBuilder.SortOptions sortOptions;
    private SearchBuilder.OrderOptions orderOptions;

    /**
     * Runs once per constant when the enum class loads; a null argument would be stored as is and
     * returned unchanged by its getter.
     */
    SortOptionsTransactions(SearchBuilder.SortOptions sortOptions, SearchBuilder.OrderOptions orderOptions) {
        this.sortOptions = sortOptions;
        this.orderOptions = orderOptions;
    }

    /**
     * Callers need both getters to rebuild a full sort request, because neither value alone says
     * which field is sorted in which direction.
     */
    public SearchBuilder.SortOptions getSortOptions() {
        return sortOptions;
    }

    public SearchBuilder.OrderOptions getOrderOptions() {
        return orderOptions;
    }
}
