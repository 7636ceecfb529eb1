package com.dormefen.android.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one table's (or join's) selection step by step for a content provider: where clauses
 * are ANDed, each with its own "?" arguments, and projection columns can be qualified with the
 * table they come from. Values always travel as arguments, never inside the SQL text.
 */
public class SqlStatementBuilder {

    private String mTable;
    private final Map<String, String> mProjectionMap = new HashMap<>();
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    public SqlStatementBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Adds a clause, ANDed with the earlier ones. An empty selection adds nothing, and then its
     * arguments must be empty too.
     */
    public SqlStatementBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            Collections.addAll(mSelectionArgs, selectionArgs);
        }
        return this;
    }

    /**
     * Projection column that is read from the given table, e.g. "_id" as "reference_data._id",
     * so that it is not ambiguous in a join.
     */
    public SqlStatementBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column + " AS " + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(getTable(), mapColumns(columns), getSelection(), getSelectionArgs(),
                null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(getTable(), values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(getTable(), getSelection(), getSelectionArgs());
    }

    private String getTable() {
        if (mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
        return mTable;
    }

    private String getSelection() {
        return mSelection.toString();
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    private String[] mapColumns(String[] columns) {
        if (columns == null) {
            return null;
        }
        String[] mapped = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String target = mProjectionMap.get(columns[i]);
            mapped[i] = target != null ? target : columns[i];
        }
        return mapped;
    }
}
