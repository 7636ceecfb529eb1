/*
 * Extends the base contract with URI paths, MIME types, sort orders and column names for recent
 * locations, project views and listing views. The URI builders append an id as the second path
 * segment, and the getters read it back from index 1. The column names match the tables that
 * ObroLioDatabase creates.
 */
package com.dormefen.android.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Each CONTENT_URI below reads ObroLioProvider.BASE_CONTENT_URI once, when its class is first
 * used. Later changes to that field do not reach them.
 */
public interface ObroLioContract extends BaseContract {
    /**
     * These paths equal the table names in ObroLioDatabase.Tables but are declared separately, so
     * changing one does not change the other.
     */
    public static final String PATH_RECENT_LOCATIONS = "recent_locations";

    public static final String PATH_LISTING_VIEWS = "listing_views";

    public static final String PATH_PROJECT_VIEWS = "project_views";

    /**
     * Rows are grouped by locale and section, and the table keeps one row per locale, section and
     * query.
     */
    interface RecentLocationsColumns {
        public static final String LOCALE = "locale";

        public static final String SECTION = "section";

        public static final String QUERY = "query";

        public static final String CLASS = "class";

        public static final String DATA = "data";
    }

    public static class RecentLocations implements BaseColumns, RecentLocationsColumns {
        public static final Uri CONTENT_URI = ObroLioProvider.BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_RECENT_LOCATIONS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.agentnet.recentlocation";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.agentnet.recentlocation";

        /**
         * Highest _id first; a replaced row gets a new, higher _id, so the most recently saved
         * location comes first.
         */
        public static final String DEFAULT_SORT = BaseColumns._ID + " DESC";

        /**
         * Throws IndexOutOfBoundsException on a URI with fewer than two segments, unlike
         * ListingViews.getListingId.
         */
        public static String getId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    interface ProjectViewsColumns {
        public static final String PROJECT_ID = "project_id";
    }

    public static class ProjectViews implements BaseColumns, ProjectViewsColumns {
        public static final Uri CONTENT_URI = ObroLioProvider.BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_PROJECT_VIEWS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.agentnet.projectview";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.agentnet.projectview";

        public static Uri buildUri(String projectId) {
            return Uri.withAppendedPath(CONTENT_URI, projectId);
        }

        public static String getProjectId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    interface ListingViewsColumns {
        public static final String LISTING_ID = "listing_id";
    }

    public static class ListingViews implements BaseColumns, ListingViewsColumns {
        public static final Uri CONTENT_URI = ObroLioProvider.BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_LISTING_VIEWS).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.agentnet.listingview";

        /**
         * Highest _id first; viewing a listing again replaces its row with a new _id, so the most
         * recent views come first.
         */
        public static final String DEFAULT_SORT = BaseColumns._ID + " DESC";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.agentnet.listingview";

        public static Uri buildUri(String listingId) {
            return Uri.withAppendedPath(CONTENT_URI, listingId);
        }

        /**
         * Returns null for the collection URI, since listing_views has one segment;
         * listing_views/42 gives "42".
         */
        public static String getListingId(Uri uri) {
            if (uri.getPathSegments().size() < 2) {
                return null;
            }
            return uri.getPathSegments().get(1);
        }
    }
}
