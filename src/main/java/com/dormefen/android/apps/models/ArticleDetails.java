/*
 * Represents a full article that is passed through a Parcel and read through IArticleDetails,
 * including its categories and a nested array of related articles of the same type. The headline
 * and excerpt pass through StringUtils.unescapeHtml with their own StringRef holders, while the
 * body text is kept as given. The category getters read only the first category, and related news
 * is returned as null when the array is empty.
 */
package com.dormefen.android.apps.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dormefen.android.apps.util.DateUtil;
import com.dormefen.android.apps.util.StringUtils;

public class ArticleDetails implements Parcelable, IArticleDetails {
    private final StringUtils.StringRef unescapedHeadline = new StringUtils.StringRef();
    private final StringUtils.StringRef unescapedExcerpt = new StringUtils.StringRef();
    private int id;
    private String headline;
    private String publication;
    private String publicationDate;
    private String imageUrl;
    private String thumbnail;
    private String excerpt;
    private String text;
    private String webUrl;
    private ArticleCategory[] category;
    private ArticleDetails[] related_news;

    /**
     * Reads in the same order writeToParcel writes; the two typed arrays come last, categories
     * before related news.
     */
    public ArticleDetails(final Parcel src) {
        id = src.readInt();
        headline = StringUtils.unescapeHtml(src.readString(), unescapedHeadline);
        publication = src.readString();
        publicationDate = src.readString();
        imageUrl = src.readString();
        thumbnail = src.readString();
        excerpt = StringUtils.unescapeHtml(src.readString(), unescapedExcerpt);
        text = src.readString();
        webUrl = src.readString();
        category = src.createTypedArray(ArticleCategory.CREATOR);
        // Related articles are rebuilt with this class's own CREATOR, so each nested article reads
        // its own related list in turn; a null array written by writeTypedArray comes back as
        // null.
        related_news = src.createTypedArray(CREATOR);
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
        dest.writeString(text);
        dest.writeString(webUrl);
        dest.writeTypedArray(category, 1);
        dest.writeTypedArray(related_news, 1);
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
     * Returns the date formatted by DateUtil, or "" when that result is null or empty.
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

    @Override
    public String getSummary() {
        return TextUtils.isEmpty(excerpt) ? "" : StringUtils.unescapeHtml(excerpt, unescapedExcerpt);
    }

    @Override
    public String getText() {
        // Unlike the headline and excerpt, the body text is returned unchanged, without passing
        // through unescapeHtml.
        return text;
    }

    @Override
    public String getWebUrl() {
        return webUrl;
    }

    /**
     * Uses only the first category; with two categories it returns the first one's code, and a
     * null or empty array gives null.
     */
    @Override
    public String getCategoryCode() {
        return category != null && category.length > 0 ? category[0].getCode() : null;
    }

    @Override
    public String getCategoryText() {
        return category != null && category.length > 0 ? category[0].getDescription() : null;
    }

    @Override
    public String getThumbnail() {
        return TextUtils.isEmpty(thumbnail) ? imageUrl : thumbnail;
    }

    /**
     * Collapses an empty array to null, so callers see either null or at least one related
     * article.
     */
    @Override
    public ArticleDetails[] getRelatedNews() {
        return related_news != null && related_news.length > 0 ? related_news : null;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ArticleDetails> CREATOR = new Parcelable.Creator<ArticleDetails>() {
        @Override
        public ArticleDetails createFromParcel(final Parcel source) {
            return new ArticleDetails(source);
        }

        @Override
        public ArticleDetails[] newArray(final int size) {
            return new ArticleDetails[size];
        }
    };
}
