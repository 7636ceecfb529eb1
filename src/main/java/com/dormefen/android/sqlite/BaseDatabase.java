/*
 * Creates and versions the SQLite database file and builds the reference_data table. onCreate and
 * onUpgrade are final and route through the drop and recreate hooks. Subclasses extend those hooks
 * by calling super and then adding their own tables. A version change throws away stored data
 * instead of migrating it.
 */
package com.dormefen.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public abstract class BaseDatabase extends SQLiteOpenHelper {
    private static final String TAG = BaseDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "obrolio.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops and
     * rebuilds the tables and loses their rows.
     */
    public static final int DATABASE_VERSION = 44;

    protected interface Tables{
        String REF_DATA = "reference_data";

        String LANGUAGES = "languages";

        /**
         * LEFT OUTER JOIN keeps languages rows that have no reference data, filling their
         * reference columns with NULL.
         */
        String LANGUAGES_JOIN_REFERENCE_DATA = "languages LEFT OUTER JOIN reference_data"
                + " ON languages." + BaseContract.LanguageColumns.LANGUAGE_ID
                + "=reference_data." + BaseContract.LanguageColumns.LANGUAGE_ID;
    }

    public BaseDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        recreate(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != DATABASE_VERSION) {
            // drop must come first, because recreate uses plain CREATE TABLE, which fails if the
            // table still exists.
            drop(db);
            recreate(db);
        }
    }

    protected void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Tables.REF_DATA);
    }

    protected void recreate(SQLiteDatabase db) {
        // With ON CONFLICT REPLACE, inserting an existing (reference_data_type, abbreviation) pair
        // deletes the old row and inserts the new one under a new _id. As a result, insertOrThrow
        // does not throw on such duplicates.
        db.execSQL("CREATE TABLE " + Tables.REF_DATA + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + BaseContract.LanguageColumns.LANGUAGE_ID + " INTEGER,"
                + BaseContract.ReferenceDataColumns.REFERENCE_KEY + " TEXT NOT NULL,"
                + BaseContract.ReferenceDataColumns.ABBREVIATION + " TEXT,"
                + BaseContract.ReferenceDataColumns.DESCRIPTION + " TEXT,"
                + BaseContract.ReferenceDataColumns.SORT_ORDER + " INTEGER,"
                + BaseContract.ReferenceDataColumns.PARENT + " TEXT,"
                + BaseContract.ReferenceDataColumns.PROPERTY_GROUP_CODE + " TEXT,"
                + BaseContract.ReferenceDataColumns.IS_CHECKED + " INTEGER,"
                + BaseContract.ReferenceDataColumns.GEO_AREA_TYPE_CODE + " TEXT,"
                + " UNIQUE (" + BaseContract.ReferenceDataColumns.REFERENCE_KEY + ", "
                + BaseContract.ReferenceDataColumns.ABBREVIATION + ") ON CONFLICT REPLACE"
                + ")");
    }
}
