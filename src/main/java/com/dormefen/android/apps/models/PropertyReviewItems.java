/*
 * Exposes one page of property reviews through the Paginateable interface, with the item total
 * converted from text to an int.
 */
package com.dormefen.android.apps.models;

public class PropertyReviewItems implements Paginateable<PropertyReviewItem> {

    private int totalPages;
    private String totalItems;
    private PropertyReviewItem[] posts;

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public int getTotalItems() {
        // Integer.valueOf throws NumberFormatException when totalItems is null or non-numeric.
        return Integer.valueOf(totalItems);
    }

    @Override
    public PropertyReviewItem[] getCurrentItems() {
        return posts;
    }

}
