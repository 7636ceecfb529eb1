package com.dormefen.android.apps.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldelor.android.R;
import com.dormefen.android.apps.content.IContext;

/**
 * The base class that all migration helpers extend.
 * <p/>
 * Use the {@link IContext#getAndroidContext()} when access the necessary saved preferences, etc
 * needed for migration.
 */
public abstract class AbstractMigrationHelper {

    protected static final String APP_MIGRATION_DATA = "obrolio.app.migration.data";

    protected static final String MIGRATION_VERSION = "obrolio.app.migration.version";

    /**
     * Runs the migration routine of the subclass.
     */
    public void migrate(IContext context) {

        performMigration(context);
    }

    /**
     * Resets the app migration
     */
    public static void resetMigration(Context context) {

        // Clearing the file also removes the stored version, so the next isMigrationNeeded call
        // returns true again.
        context.getSharedPreferences(APP_MIGRATION_DATA, Context.MODE_PRIVATE)
               .edit()
               .clear()
               .apply();
    }

    /**
     * Checks whether app migration is needed
     * <p/>
     * The value contained in R.integer.migration_version needs to be incremented every time
     * a new migration routine is added.
     *
     * @return Returns true if migration is needed.
     */
    protected boolean isMigrationNeeded(IContext context) {

        boolean migrationNeeded = false;
        int migrationVersion = context.getInteger(R.integer.migration_version, 0);

        // check stored migration version
        SharedPreferences prefs = context.getAndroidContext()
                                         .getSharedPreferences(APP_MIGRATION_DATA, Context.MODE_PRIVATE);
        // With nothing stored, the default of -1 is below any non-negative configured version, so
        // a first run counts as needing migration.
        int storedMigrationVersion = prefs.getInt(MIGRATION_VERSION, -1);

        // The new version is saved as soon as this check passes, so a second call returns false
        // whether or not performMigration has run or finished.
        if (migrationVersion > storedMigrationVersion) {
            // set new migration version
            prefs.edit()
                 .putInt(MIGRATION_VERSION, migrationVersion)
                 .apply();
            migrationNeeded = true;
        }

        return migrationNeeded;
    }

    protected abstract void performMigration(final IContext context);
}
