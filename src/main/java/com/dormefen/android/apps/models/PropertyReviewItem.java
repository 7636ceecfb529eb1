/*
 * Holds a property review article and moves it through Parcels: id, title, excerpt, structured
 * content sections, author, date, image URLs and link. The title goes through
 * StringUtils.unescapeHtml both when it is read from a Parcel and in getTitle, each time with the
 * same per-instance StringRef. writeToParcel writes the stored title field. Content and Author are
 * nested Parcelables, written with writeParcelable and read back with their own class loaders, so
 * the read and write sequences of all three classes must stay aligned.
 */
package com.dormefen.android.apps.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dormefen.android.apps.util.StringUtils;

public class PropertyReviewItem implements Parcelable {
    private String ID;
    private String title;
    private String excerpt;

    private Content acf;
    private Author author;

    private String date;
    private String thumbnailImageUrl;
    private String coverImageUrl;
    private String link;

    /**
     * Created once per item and passed to every unescapeHtml call for this item. It is not written
     * to the Parcel.
     */
    private final StringUtils.StringRef unescapedTitle = new StringUtils.StringRef();

    /**
     * Field order mirrors writeToParcel. acf and author are restored by readParcelable from the
     * class name that writeParcelable stored, and come back null if null was written.
     */
    public PropertyReviewItem(final Parcel in) {
        ID = in.readString();
        title = StringUtils.unescapeHtml(in.readString(), unescapedTitle);
        excerpt = in.readString();

        acf = in.readParcelable(Content.class.getClassLoader());
        author = in.readParcelable(Author.class.getClassLoader());

        date = in.readString();
        thumbnailImageUrl = in.readString();
        coverImageUrl = in.readString();
        link = in.readString();
    }

    public String getId() {
        return ID;
    }

    /**
     * Calls unescapeHtml again on the stored title, with the same unescapedTitle holder, instead
     * of returning the field directly.
     */
    public String getTitle() {
        return StringUtils.unescapeHtml(title, unescapedTitle);
    }

    public String getExcerpt() {
        return excerpt;
    }

    public Content getContent() {
        return acf;
    }

    public Author getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nested objects receive the incoming flags, and the title is written as stored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(title);
        dest.writeString(excerpt);

        dest.writeParcelable(acf, flags);
        dest.writeParcelable(author, flags);

        dest.writeString(date);
        dest.writeString(thumbnailImageUrl);
        dest.writeString(coverImageUrl);
        dest.writeString(link);
    }

    public static final Creator<PropertyReviewItem> CREATOR
            = new Creator<PropertyReviewItem>() {
        @Override
        public PropertyReviewItem createFromParcel(Parcel source) {
            return new PropertyReviewItem(source);
        }

        @Override
        public PropertyReviewItem[] newArray(int size) {
            return new PropertyReviewItem[size];
        }
    };

    /**
     * Keeps the first and last name as separate strings.
     */
    public static class Author implements Parcelable {
        private String first_name;
        private String last_name;

        /**
         * Reads first_name before last_name, matching writeToParcel.
         */
        public Author(final Parcel in) {
            first_name = in.readString();
            last_name = in.readString();
        }

        public String getName() {
            // Joins the two parts with a single space through StringUtils.join.
            return StringUtils.join(" ", new String[]{first_name, last_name});
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(first_name);
            dest.writeString(last_name);
        }

        public static final Creator<Author> CREATOR
                = new Creator<Author>() {
            @Override
            public Author createFromParcel(Parcel source) {
                return new Author(source);
            }

            @Override
            public Author[] newArray(int size) {
                return new Author[size];
            }
        };
    }

    /**
     * Holds the text sections of a review together with listing_id. All six strings are parceled
     * in the order they are declared.
     */
    public static class Content implements Parcelable {
        private String listing_id;
        private String introduction;
        private String location;
        private String project;
        private String analysis;
        private String summary;

        /**
         * Reads in the same order as writeToParcel below; any change to one must be made to the
         * other.
         */
        public Content(final Parcel in) {
            listing_id = in.readString();
            introduction = in.readString();
            location = in.readString();
            project = in.readString();
            analysis = in.readString();
            summary = in.readString();
        }

        public String getListingId() {
            return listing_id;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getLocation() {
            return location;
        }

        public String getProject() {
            return project;
        }

        public String getAnalysis() {
            return analysis;
        }

        public String getSummary() {
            return summary;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(listing_id);
            dest.writeString(introduction);
            dest.writeString(location);
            dest.writeString(project);
            dest.writeString(analysis);
            dest.writeString(summary);
        }

        public static final Creator<Content> CREATOR
                = new Creator<Content>() {
            @Override
            public Content createFromParcel(Parcel source) {
                return new Content(source);
            }

            @Override
            public Content[] newArray(int size) {
                return new Content[size];
            }
        };
    }
}
