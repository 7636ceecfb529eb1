/*
 * Records which listings and projects the user has opened, and answers whether one was opened
 * before. A view inserts a single-column row into a content provider URI on a background
 * AsyncTask. A check queries the same URI on the caller's thread and counts rows whose id column
 * equals the given id. Because the insert runs later, a check made right after a view call can
 * still return false. Listing views also set a preference flag that reports whether any listing
 * was ever viewed.
 */
package com.dormefen.android.apps.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormefen.android.sqlite.ObroLioContract;

import java.lang.ref.WeakReference;

public class SessionManager {

    private static final String PREF_HAS_VIEWED_LISTINGS = "PREF_HAS_VIEWED_LISTINGS";

    public static void viewListing(Context context, String listingId) {
        view(context, listingId, ObroLioContract.ListingViews.CONTENT_URI, "listing_id");
        // The flag is set even when listingId is empty and no row is inserted.
        SharedPreferencesUtil.setBoolean(context, PREF_HAS_VIEWED_LISTINGS, true);
    }

    public static void viewProject(Context context, String projectId) {
        view(context, projectId, ObroLioContract.ProjectViews.CONTENT_URI, "project_id");
    }

    public static boolean isListingViewed(Context context, String listingId) {
        return isViewed(context, listingId, ObroLioContract.ListingViews.CONTENT_URI, "listing_id");
    }

    public static boolean isProjectViewed(Context context, String projectId) {
        return isViewed(context, projectId, ObroLioContract.ProjectViews.CONTENT_URI, "project_id");
    }

    public static boolean hasViewedListings(Context context) {
        return SharedPreferencesUtil.getBoolean(context, PREF_HAS_VIEWED_LISTINGS, false);
    }

    private static void view(Context context, String id, Uri contentUri, String columnId) {
        // Null or empty ids return before a task is created, so no row with an empty id is
        // inserted.
        if (!TextUtils.isEmpty(id)) {
            new SaveListingViewTask(context, contentUri, columnId).execute(id);
        }
    }

    private static boolean isViewed(Context context, String id, Uri contentUri, String columnId) {
        // Returns false for a null or empty id or a null cursor. Any matching row counts as
        // viewed, including the duplicate rows that repeated views insert.
        boolean isViewed = false;
        if (!TextUtils.isEmpty(id)) {
            ContentResolver cr = context.getContentResolver();

            String selection = columnId + "=?";
            String[] selectionArgs = {id};
            Cursor cursor = cr.query(contentUri, null, selection, selectionArgs, null);
            if (cursor != null) {
                isViewed = cursor.getCount() > 0;
                cursor.close();
            }
        }
        return isViewed;
    }

    private static class SaveListingViewTask extends AsyncTask<String, Void, Void> {

        /**
         * Held weakly so a pending task does not keep the context alive; if the context has been
         * collected before the task runs, the insert is skipped.
         */
        private final WeakReference<Context> mContextRef;
        private final Uri mContentUri;
        private final String mColumnId;

        SaveListingViewTask(Context context, Uri contentUri, String columnId) {
            mContextRef = new WeakReference<>(context);
            mContentUri = contentUri;
            mColumnId = columnId;
        }

        @Override
        protected Void doInBackground(String... params) {
            final Context context = mContextRef.get();
            if (context != null) {
                ContentResolver cr = context.getContentResolver();

                ContentValues cv = new ContentValues();
                // Only the first id passed to execute is stored.
                cv.put(mColumnId, params[0]);
                cr.insert(mContentUri, cv);
            }
            return null;
        }
    }
}
