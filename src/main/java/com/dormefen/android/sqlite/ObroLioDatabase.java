/*
 * Adds the listing-views, project-views and recent-locations tables to the base schema. The drop
 * and recreate overrides call super first, and BaseDatabase's final onCreate and onUpgrade run
 * them. A version change therefore rebuilds the base and subclass tables together. Each table
 * replaces a row on a repeated key, and AUTOINCREMENT gives the new row a higher _id, so ordering
 * by _id descending puts the latest entries first.
 */
package com.dormefen.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ObroLioDatabase extends BaseDatabase {

    /**
     * Extends the base Tables, so REF_DATA and LANGUAGES stay reachable under the same name here.
     */
    protected interface Tables extends BaseDatabase.Tables {
        String LISTING_VIEWS = "listing_views";
        String PROJECT_VIEWS = "project_views";
        String RECENT_LOCATIONS = "recent_locations";
    }

    private static final int MAX_RECENT_LOCATIONS = 2;

    /**
     * A selection with two arguments, locale then section, that picks every row of that pair
     * except the newest MAX_RECENT_LOCATIONS by _id; LIMIT -1 means no limit. For example, ids 5,
     * 7 and 9 order as 9, 7, 5, and OFFSET 2 selects only 5.
     */
    static final String SELECT_TRUNCATE_RECENT_LOCATIONS = BaseColumns._ID + " IN (SELECT " + BaseColumns._ID + " FROM " + Tables.RECENT_LOCATIONS + " " +
            "WHERE " + ObroLioContract.RecentLocationsColumns.LOCALE + "=? AND " + ObroLioContract.RecentLocationsColumns.SECTION + "=? " +
            "ORDER BY " + BaseColumns._ID + " DESC " +
            " LIMIT -1 OFFSET " + MAX_RECENT_LOCATIONS + ")";

    public ObroLioDatabase(Context context) {
        super(context);
    }

    @Override
    protected void drop(SQLiteDatabase db) {
        super.drop(db);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.LISTING_VIEWS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PROJECT_VIEWS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RECENT_LOCATIONS);
    }

    @Override
    protected void recreate(SQLiteDatabase db) {
        super.recreate(db);
        db.execSQL("CREATE TABLE " + Tables.LISTING_VIEWS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ObroLioContract.ListingViewsColumns.LISTING_ID + " TEXT NOT NULL,"
                + "UNIQUE (" + ObroLioContract.ListingViewsColumns.LISTING_ID + ") ON CONFLICT REPLACE"
                + ")");
        db.execSQL("CREATE TABLE " + Tables.PROJECT_VIEWS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ObroLioContract.ProjectViewsColumns.PROJECT_ID + " TEXT NOT NULL,"
                + "UNIQUE (" + ObroLioContract.ProjectViewsColumns.PROJECT_ID + ") ON CONFLICT REPLACE"
                + ")");
        // The unique key leaves out class and data, so saving the same query again for a locale
        // and section replaces that row with the new values.
        db.execSQL("CREATE TABLE " + Tables.RECENT_LOCATIONS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ObroLioContract.RecentLocationsColumns.LOCALE + " TEXT NOT NULL,"
                + ObroLioContract.RecentLocationsColumns.SECTION + " TEXT NOT NULL,"
                + ObroLioContract.RecentLocationsColumns.QUERY + " TEXT NOT NULL,"
                + ObroLioContract.RecentLocationsColumns.CLASS + " TEXT NOT NULL,"
                + ObroLioContract.RecentLocationsColumns.DATA + " TEXT NOT NULL,"
                + "UNIQUE (" + ObroLioContract.RecentLocationsColumns.LOCALE + ","
                + ObroLioContract.RecentLocationsColumns.SECTION + ","
                + ObroLioContract.RecentLocationsColumns.QUERY + ") ON CONFLICT REPLACE"
                + ")");
    }
}
