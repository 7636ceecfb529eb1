/*
 * Serves the reference-data and languages tables through a ContentProvider. The constructor stores
 * the authority in static fields and builds the UriMatcher, and onCreate asks the subclass for its
 * open helper. Query, update and delete turn the matched URI into a SqlStatementBuilder, add the
 * caller's selection and run it. Update and delete notify observers of the URI when rows change.
 * Insert calls SQLiteDatabase directly, while bulkInsert and applyBatch run their work inside one
 * transaction, so a failure rolls back every row.
 */
package com.dormefen.android.sqlite;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * Provider for reference data and languages.
 */
public abstract class BaseProvider extends ContentProvider {

    /**
     * These are the match codes sUriMatcher returns; each pattern in buildUriMatcher maps to one
     * of them, and the switch statements below branch on them.
     */
    private static final int REF_DATA = 101;

    private static final int REFERENCE_DATA_ID = 102;

    private static final int LANGUAGES = 701;

    private static final int LANGUAGES_ID = 702;

    /**
     * Reference data joined with the language given in the URI.
     */
    private static final int LANGUAGES_ID_REFERENCE_DATA = 703;

    /**
     * Prefixes languages_id with the reference_data table name, since both tables in the join have
     * that column.
     */
    private interface Qualified {
        public static final String REFERENCE_DATA_LANGUAGE_ID = BaseDatabase.Tables.REF_DATA + "."
                + BaseContract.LanguageColumns.LANGUAGE_ID;
    }

    /**
     * Content authority for this provider.
     */
    public static String CONTENT_AUTHORITY = "";

    /**
     * Base URI, built from the content authority.
     */
    public static Uri BASE_CONTENT_URI = Uri.EMPTY;

    /**
     * Null until onCreate runs; every query and write gets its database through it.
     */
    protected SQLiteOpenHelper mOpenHelper;

    protected UriMatcher sUriMatcher;

    /**
     * Every construction overwrites the static authority and base URI. The contract classes'
     * CONTENT_URI fields only carry this authority if those classes initialize after this runs.
     */
    public BaseProvider(String contentAuthority) {
        CONTENT_AUTHORITY = contentAuthority;
        BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        // Must follow the assignments above, since buildUriMatcher reads CONTENT_AUTHORITY; an
        // override runs here, before any subclass fields are initialized.
        sUriMatcher = buildUriMatcher();
    }

    protected UriMatcher buildUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = CONTENT_AUTHORITY;

        // /reference_data
        uriMatcher.addURI(authority, BaseContract.PATH_REFERENCE_DATA, REF_DATA);

        // /reference_data/<reference data type>
        uriMatcher.addURI(authority, BaseContract.PATH_REFERENCE_DATA + "/*", REFERENCE_DATA_ID);

        // /languages
        uriMatcher.addURI(authority, BaseContract.PATH_LANGUAGES, LANGUAGES);

        // /languages/<language id>
        uriMatcher.addURI(authority, BaseContract.PATH_LANGUAGES + "/*", LANGUAGES_ID);

        // /languages/<language id>/reference_data
        uriMatcher.addURI(authority, BaseContract.PATH_LANGUAGES + "/*/"
                + BaseContract.PATH_REFERENCE_DATA, LANGUAGES_ID_REFERENCE_DATA);

        return uriMatcher;
    }

    @Override
    public final boolean onCreate() {
        mOpenHelper = createDbOpenHelper();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case LANGUAGES:
                return BaseContract.Languages.CONTENT_TYPE;
            case LANGUAGES_ID:
                return BaseContract.Languages.CONTENT_ITEM_TYPE;
            case LANGUAGES_ID_REFERENCE_DATA:
                return BaseContract.ReferenceData.CONTENT_TYPE;
            case REF_DATA:
                return BaseContract.ReferenceData.CONTENT_TYPE;
            case REFERENCE_DATA_ID:
                return BaseContract.ReferenceData.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        // Throws UnsupportedOperationException when the URI matched no pattern.
        SqlStatementBuilder sqlBuilder = buildExpandedSelection(uri, match);
        // Adds the caller's selection to the builder after any selection the URI itself produced.
        sqlBuilder.where(selection, selectionArgs);
        Cursor cursor = sqlBuilder.query(db, projection, sortOrder);
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        // Ties the cursor to this URI, so notifyChange calls from the write methods can tell its
        // observers to re-query.
        cursor.setNotificationUri(cr, uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the two collection URIs accept inserts. The returned and notified URI is built from
        // the row's key value, not from the request URI. For example, inserting
        // reference_data_type "city" returns and notifies reference_data/city.
        Uri resultUri;
        ContentResolver resolver = getContext().getContentResolver();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        String referenceKey;
        String languageId;
        switch (match) {
            case REF_DATA:
                // insertOrThrow throws SQLException on a failed insert, but a repeated type and
                // abbreviation replaces the old row through the table's ON CONFLICT REPLACE rule.
                db.insertOrThrow(BaseDatabase.Tables.REF_DATA, null, values);
                referenceKey = values.getAsString(BaseContract.ReferenceDataColumns.REFERENCE_KEY);
                resultUri = BaseContract.ReferenceData.buildReferenceDataUri(referenceKey);
                resolver.notifyChange(resultUri, null);
                return resultUri;

            case LANGUAGES:
                db.insertOrThrow(BaseDatabase.Tables.LANGUAGES, null, values);
                languageId = values.getAsString(BaseContract.LanguageColumns.LANGUAGE_ID);
                resultUri = BaseContract.Languages.buildLanguageUri(languageId);
                resolver.notifyChange(resultUri, null);
                return resultUri;

            default:
                throw new UnsupportedOperationException("Insert failed. Unknown uri: " + uri);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Returns the number of values supplied, including rows that replaced existing ones.
        int noOfRecords
                = values.length;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case REF_DATA:
                insertAll(db, uri, BaseDatabase.Tables.REF_DATA, values);
                break;
            case LANGUAGES:
                insertAll(db, uri, BaseDatabase.Tables.LANGUAGES, values);
                break;
            default:
                throw new UnsupportedOperationException("Bulk insert failed. Unknown uri: " + uri);
        }
        return noOfRecords;
    }

    /**
     * Inserts every row in one transaction, then notifies observers of the uri. If any insert
     * throws, endTransaction runs without success and every row is rolled back.
     */
    protected void insertAll(SQLiteDatabase db, Uri uri, String table, ContentValues[] values) {
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insertOrThrow(table, null, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only after a commit; an exception from the loop propagates through finally and
        // skips this notification.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final int numOperations = operations.size();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlStatementBuilder sqlBuilder = buildSimpleSelection(uri);
        sqlBuilder.where(selection, selectionArgs);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int noOfRowsAffected = sqlBuilder.update(db, values);
        if (noOfRowsAffected > 0) {
            final Context context = getContext();
            final ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(uri, null);
        }
        return noOfRowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlStatementBuilder sqlBuilder = buildSimpleSelection(uri);
        sqlBuilder.where(selection, selectionArgs);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int noOfRowsAffected = sqlBuilder.delete(db);
        if (noOfRowsAffected > 0) {
            final Context context = getContext();
            final ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(uri, null);
        }
        return noOfRowsAffected;
    }

    /**
     * Builds a single-table selection for the given URI, used for updates and deletes.
     */
    protected SqlStatementBuilder buildSimpleSelection(Uri uri) {
        final SqlStatementBuilder builder = new SqlStatementBuilder();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case REF_DATA: {
                return builder.table(BaseDatabase.Tables.REF_DATA);
            }
            case REFERENCE_DATA_ID: {
                String referenceDataType = uri.getPathSegments().get(1);
                return builder.table(BaseDatabase.Tables.REF_DATA)
                        .where(BaseContract.ReferenceDataColumns.REFERENCE_KEY + "=?", referenceDataType);
            }
            case LANGUAGES: {
                return builder.table(BaseDatabase.Tables.LANGUAGES);
            }
            case LANGUAGES_ID: {
                String languageId = uri.getPathSegments().get(1);
                return builder.table(BaseDatabase.Tables.LANGUAGES)
                        .where(BaseContract.LanguageColumns.LANGUAGE_ID + "=?", languageId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Builds the selection for queries, including joined tables where needed.
     */
    protected SqlStatementBuilder buildExpandedSelection(Uri uri, int match) {
        final SqlStatementBuilder builder = new SqlStatementBuilder();

        switch (match) {
            case REF_DATA: {
                return builder.table(BaseDatabase.Tables.REF_DATA);
            }
            case REFERENCE_DATA_ID: {
                String referenceDataType = BaseContract.ReferenceData.getReferenceType(uri);
                return builder.table(BaseDatabase.Tables.REF_DATA)
                        .where(BaseContract.ReferenceDataColumns.REFERENCE_KEY + "=?", referenceDataType);
            }
            case LANGUAGES: {
                return builder.table(BaseDatabase.Tables.LANGUAGES);
            }
            case LANGUAGES_ID: {
                String languageId = uri.getPathSegments().get(1);
                return builder.table(BaseDatabase.Tables.LANGUAGES)
                        .where(BaseContract.LanguageColumns.LANGUAGE_ID + "=?", languageId);
            }
            case LANGUAGES_ID_REFERENCE_DATA: {
                String languageId = BaseContract.Languages.getLanguageId(uri);
                // Both joined tables have _id and languages_id columns; these calls name the table
                // each of them should come from.
                return builder.table(BaseDatabase.Tables.LANGUAGES_JOIN_REFERENCE_DATA)
                        .mapToTable(BaseColumns._ID, BaseDatabase.Tables.REF_DATA)
                        .mapToTable(BaseContract.LanguageColumns.LANGUAGE_ID, BaseDatabase.Tables.LANGUAGES)
                        .where(Qualified.REFERENCE_DATA_LANGUAGE_ID + "=?", languageId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Create a {@link SQLiteOpenHelper} to use for this
     * {@link ContentProvider}.
     */
    protected abstract SQLiteOpenHelper createDbOpenHelper();
}
