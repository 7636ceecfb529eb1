/*
 * Declares the URI paths, MIME types, sort orders and column names for the reference-data and
 * languages collections that BaseProvider and BaseDatabase share. Each nested class builds its
 * CONTENT_URI from BaseProvider.BASE_CONTENT_URI when that class is first initialized. A
 * BaseProvider must already have been constructed for those URIs to carry the real authority. The
 * URI builders put an id or type in the second path segment, and the matching getters read it back
 * from index 1.
 */
package com.dormefen.android.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

public interface BaseContract {
    public static final String PATH_REFERENCE_DATA = "reference_data";
    public static final String PATH_LANGUAGES = "languages";

    public static class Languages implements BaseColumns, LanguageColumns {
        public static final Uri CONTENT_URI = BaseProvider.BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_LANGUAGES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.agentnet.language";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.agentnet.language";

        public static final String DEFAULT_SORT = BaseColumns._ID + " DESC";

        public static Uri buildLanguageUri(String languageId) {
            return Uri.withAppendedPath(CONTENT_URI, languageId);
        }

        /**
         * Index 1 holds the id in both languages/<id> and languages/<id>/reference_data; a URI
         * with fewer than two segments throws IndexOutOfBoundsException.
         */
        public static String getLanguageId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class ReferenceData implements BaseColumns, LanguageColumns, ReferenceDataColumns {
        public static final Uri CONTENT_URI = BaseProvider.BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_REFERENCE_DATA).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.agentnet.referencedata";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.agentnet.referencedata";

        public static final String SORT_ON_DEFAULT = ReferenceData.SORT_ORDER + " ASC";

        /**
         * COLLATE NOCASE makes this sort ignore ASCII letter case.
         */
        public static final String SORT_ON_DESCRIPTION = ReferenceData.DESCRIPTION + " COLLATE NOCASE ASC";

        public static Uri buildReferenceDataUri(String referenceType) {
            return CONTENT_URI.buildUpon().appendPath(referenceType).build();
        }

        public static String getReferenceType(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    interface ReferenceDataColumns {
        /**
         * The SQL column is reference_data_type, not the constant's name; raw SQL must use the
         * column string.
         */
        public static final String REFERENCE_KEY = "reference_data_type";

        public static final String ABBREVIATION = "abbreviation";

        public static final String DESCRIPTION = "description";

        public static final String SORT_ORDER = "sort_order";

        public static final String PARENT = "parent";

        public static final String PROPERTY_GROUP_CODE = "group_code";

        public static final String IS_CHECKED = "is_checked";

        public static final String GEO_AREA_TYPE_CODE = "type_code";
    }

    interface LanguageColumns {
        /**
         * This column exists in both tables and is the join key in
         * BaseDatabase.Tables.LANGUAGES_JOIN_REFERENCE_DATA.
         */
        public static final String LANGUAGE_ID = "languages_id";

        public static final String LANGUAGE_CODE = "language_code";

        public static final String LANGUAGE_NAME = "language_name";
    }
}
