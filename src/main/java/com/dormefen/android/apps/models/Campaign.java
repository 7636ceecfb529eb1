/*
 * Holds the four campaign values of a deep link, which cannot change once set. fromUri is the only
 * public way to build one from a Uri, and it gives null when the link carries no campaign data.
 * The values also pass through a Parcel as four strings in a fixed order.
 */
package com.dormefen.android.apps.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Campaign data of a deep link, read from its utm_source, utm_medium, utm_campaign and
 * utm_content query parameters.
 */
public class Campaign implements Parcelable {

    private static final String UTM_SOURCE = "utm_source";
    private static final String UTM_MEDIUM = "utm_medium";
    private static final String UTM_CAMPAIGN = "utm_campaign";
    private static final String UTM_CONTENT = "utm_content";

    private final String source;
    private final String medium;
    private final String name;
    private final String content;

    /**
     * Private, so objects come only from fromUri or from the Parcel through CREATOR.
     */
    private Campaign(String source, String medium, String name, String content) {
        this.source = source;
        this.medium = medium;
        this.name = name;
        this.content = content;
    }

    /**
     * Returns null for a null or opaque uri, or one that has none of the four parameters.
     */
    public static Campaign fromUri(Uri uri) {
        // getQueryParameter only works on hierarchical URIs and throws on opaque ones such as a
        // "mailto:" link, so those return null first.
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        // Any parameter that is not in the query stays null.
        String source = uri.getQueryParameter(UTM_SOURCE);
        String medium = uri.getQueryParameter(UTM_MEDIUM);
        String name = uri.getQueryParameter(UTM_CAMPAIGN);
        String content = uri.getQueryParameter(UTM_CONTENT);
        // A link with only "utm_source=mail" gives source "mail" and three nulls. A link carrying
        // none of the four parameters gives null.
        if (source == null && medium == null && name == null && content == null) {
            return null;
        }
        return new Campaign(source, medium, name, content);
    }

    public String getSource() {
        return source;
    }

    public String getMedium() {
        return medium;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    /**
     * Read order must match writeToParcel: source, medium, name, content.
     */
    protected Campaign(Parcel in) {
        source = in.readString();
        medium = in.readString();
        name = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: source, medium, name, content.
        dest.writeString(source);
        dest.writeString(medium);
        dest.writeString(name);
        dest.writeString(content);
    }

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };
}
