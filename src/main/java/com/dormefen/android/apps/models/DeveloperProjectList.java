/*
 * Holds a list of developer projects with total item and page counts. Nothing here assigns the
 * fields, so they stay zero or null until they are set elsewhere.
 */
package com.dormefen.android.apps.models;

import java.util.List;

public class DeveloperProjectList {

    private int totalItems;
    private int totalPages;

    public int getTotalItems() {
        return totalItems;
    }

    public int getTotalPages() {
        return totalPages;
    }

    private List<DeveloperProject> listings;

    public List<DeveloperProject> getListings() {
        return listings;
    }

}
