/*
 * Plain data holder for one developer project, with package-private fields and no methods. The
 * nested CoverImage and Media types each hold a V550 string, and Media adds a caption.
 */
package com.dormefen.android.apps.models;

public class DeveloperProject {


    int id;

    String title;

    String developmentName;

    String developerName;
    String propertyType;

    String currencyCode;
    String price;

    ImageOversea developerImages;

    String countryCode;
    DeveloperLocation location;

    CoverImage coverImage;
    Media[] media;


    static class CoverImage {
        String V550;
    }

    static class Media {
        String V550;

        String caption;
    }

}
