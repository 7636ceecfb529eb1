/*
 * Holds an array of featured projects, each with an id, development name, property type, price,
 * cover image and location. The nested types carry package-private strings and have no methods.
 */
package com.dormefen.android.apps.models;

public class FeaturedProjectList {
    private FeaturedProject[] listings;

    public FeaturedProject[] getListings() {
        return listings;
    }

    public static class FeaturedProject {
        int id;

        String developmentName;

        String propertyType;

        Price price;

        CoverImage coverImage;

        Location location;
    }

    static class CoverImage {
        String V350;
    }

    static class Location {
        String districtText;

        String regionText;
    }

    static class Price {
        String priceMin;

        String pretty;
    }

}
