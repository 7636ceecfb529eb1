/*
 * Represents a news article summary that is passed through a Parcel and read through IArticle. The
 * headline, excerpt and category text pass through StringUtils.unescapeHtml, each with its own
 * StringRef holder, on parcel read, on write and in the getters. Dates are formatted through
 * DateUtil with a Context, and the summary and thumbnail getters substitute a fallback when their
 * value is empty.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.util.DateUtil;
import com.dormefen.android.apps.util.StringUtils;

public class Article implements IArticle {
    private final StringUtils.StringRef unescapedHeadline = new StringUtils.StringRef();
    private final StringUtils.StringRef unescapedExcerpt = new StringUtils.StringRef();
    private final StringUtils.StringRef unescapedCategory = new StringUtils.StringRef();
    private int id;
    private String headline;
    private String publication;
    private String publicationDate;
    private String imageUrl;
    private String thumbnail;
    private String excerpt;
    private String webUrl;
    private String category;
    private String categoryCode;

    /**
     * The int id comes first, then nine strings, in the order writeToParcel uses; any change must
     * be made on both sides.
     */
    public Article(final Parcel src) {
        id = src.readInt();
        headline = StringUtils.unescapeHtml(src.readString(), unescapedHeadline);
        publication = src.readString();
        publicationDate = src.readString();
        imageUrl = src.readString();
        thumbnail = src.readString();
        excerpt = StringUtils.unescapeHtml(src.readString(), unescapedExcerpt);
        webUrl = src.readString();
        category = StringUtils.unescapeHtml(src.readString(), unescapedCategory);
        categoryCode = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(StringUtils.unescapeHtml(headline, unescapedHeadline));
        dest.writeString(publication);
        dest.writeString(publicationDate);
        dest.writeString(imageUrl);
        dest.writeString(thumbnail);
        dest.writeString(StringUtils.unescapeHtml(excerpt, unescapedExcerpt));
        dest.writeString(webUrl);
        dest.writeString(StringUtils.unescapeHtml(category, unescapedCategory));
        dest.writeString(categoryCode);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getHeadline() {
        return StringUtils.unescapeHtml(headline, unescapedHeadline);
    }

    /**
     * Returns the publication date formatted by DateUtil, or an empty string when that result is
     * null or empty, so the result is never null.
     */
    @Override
    public String getDate(final Context context) {
        final StringBuilder dateString = new StringBuilder();
        String dateTime = DateUtil.toHumanReadableDate(publicationDate, context);
        if (!TextUtils.isEmpty(dateTime)) {
            if (dateString.length() > 0) {
                dateString.append(", ");
            }
            dateString.append(dateTime);
        }
        return dateString.toString();
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns "" instead of null when excerpt is null or empty; otherwise it returns the unescaped
     * excerpt.
     */
    @Override
    public String getSummary() {
        return TextUtils.isEmpty(excerpt) ? "" : StringUtils.unescapeHtml(excerpt, unescapedExcerpt);
    }

    @Override
    public String getText() {
        // Returns the same text as getSummary but without the empty-string guard.
        return StringUtils.unescapeHtml(excerpt, unescapedExcerpt);
    }

    @Override
    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public String getCategoryCode() {
        return categoryCode;
    }

    @Override
    public String getCategoryText() {
        return StringUtils.unescapeHtml(category, unescapedCategory);
    }

    /**
     * Falls back to imageUrl when thumbnail is null or empty; for example, thumbnail "" and
     * imageUrl "a.jpg" give "a.jpg".
     */
    @Override
    public String getThumbnail() {
        return TextUtils.isEmpty(thumbnail) ? imageUrl : thumbnail;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(final Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(final int size) {
            return new Article[size];
        }
    };
}
