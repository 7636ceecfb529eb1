/*
 * Keeps one last-modified string per URL, using the URL itself as the preference key; commit
 * writes synchronously, and a URL with nothing stored reads back as null.
 */
package com.dormefen.android.apps.util;

import android.content.Context;

public class SyncPreferencesUtil extends BaseSyncPreferencesUtil {
    public static String getLastModified(Context context, String url) {
        return getSharedPreferences(context).getString(url, null);
    }

    public static void setLastModified(Context context, String url, String lastModifiedTime) {
        getEditor(context).putString(url, lastModifiedTime).commit();
    }
}
