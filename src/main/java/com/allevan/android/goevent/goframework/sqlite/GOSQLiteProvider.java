/*
 * Keeps one process-wide SQLiteDatabase for the current language and schedule version, and
 * installs the bundled asset databases when no usable one exists. getDatabase either opens the
 * file named from the current language and version, or copies schedule_<index>.sqlite from assets
 * for every language into version 6 files and opens the current language's copy. Versions replaced
 * this way are recorded as deprecated in the "goevent" shared preferences as a comma-separated
 * list. The constructor reads that list back, and deleteDeprecatedDatabases uses it to remove old
 * files. delete removes the current version's files and resets the stored version.
 */
package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class GOSQLiteProvider {
    private static GOSQLiteProvider instance;
    private static final String TAG = GOSQLiteProvider.class.getSimpleName();

    /**
     * Context from the first getInstance call; later calls reuse it whatever context they pass.
     */
    private Context context;
    private SQLiteDatabase database;

    // Deprecated databases
    private final SharedPreferences preferences;
    /**
     * Preference key under which the comma-separated list of deprecated versions is stored.
     */
    private static String deprecatedDatabasesKey = "deprecated_databases_ixbetra_30f99529";
    /**
     * In-memory copy of that list, kept in step with preferences by saveDeprecatedVersions;
     * duplicates are not filtered.
     */
    private ArrayList<Integer> deprecatedVersions = new ArrayList<Integer>();


    // singleton pattern
    private GOSQLiteProvider(Context context) {
        this.context = context;

        // retrieve deprecated databases
        preferences = this.context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        final String deprecated = preferences.getString(deprecatedDatabasesKey, "");
        if (!TextUtils.isEmpty(deprecated)) {
            // The stored text has the form written by saveDeprecatedVersions, so "3,4" becomes
            // versions 3 and 4. An empty value means no versions.
            final String[] dep = deprecated.split(",");
            for (final String str : dep) {
                deprecatedVersions.add(Integer.parseInt(str));
            }
        }
    }

    //Initialise + singleton pattern
    public static synchronized GOSQLiteProvider getInstance(Context context) {
        // Because the method is synchronized, concurrent first calls build only one instance.
        if (instance == null) {
            instance = new GOSQLiteProvider(context);
        }
        return instance;
    }


    public synchronized SQLiteDatabase getDatabase() {
        // A closed or read-only handle is also replaced, so after delete() closes the database the
        // next call opens one again.
        if (database == null || !database.isOpen() || database.isReadOnly()) {
            final int updateDatabaseVersion = GOUpdateManager.from(context).getCurrentDatabaseVersion();
            final String databaseName = Build.getDatabaseName(GOLocaleManager.from(context).getLanguage(), updateDatabaseVersion);

            // Assets are copied when the file for the stored version is missing, when no version
            // is set, or when the stored version is below 6, the version given to the bundled
            // data.
            if (!context.getDatabasePath(databaseName).exists() || updateDatabaseVersion == GOUpdateService.SCHEDULE_VERSION_NOT_SET  || updateDatabaseVersion < 6) {

                int langCount = GOLocaleManager.from(context).getLangSize();
                for (int i = 0; i < langCount; i++) {
                    // Every language index is installed, not just the current one, each under its
                    // version 6 name with user_version set to 6.
                    final String fullPath = context.getDatabasePath(Build.getDatabaseName(i, 6)).getAbsolutePath();
                    copyAssetDatabase(fullPath, i);
                    final SQLiteDatabase currentDatabase = SQLiteDatabase.openOrCreateDatabase(fullPath, null);
                    currentDatabase.setVersion(6);
                    currentDatabase.close();
                }

                //Add previous database as deprecated
                if (updateDatabaseVersion != GOUpdateService.SCHEDULE_VERSION_NOT_SET) {
                    // The version read here is still the one in use before the copy, so its files
                    // are queued for deleteDeprecatedDatabases.
                    addDeprecatedDatabase(GOUpdateManager.from(context).getCurrentDatabaseVersion());
                }

                // Set the current version of the database from the version of the data copied
                GOUpdateService.initialiseDatabaseVersionToBundleVersion(context);

                // Opens the freshly copied file for the current language rather than databaseName,
                // which named the version that failed the check.
                database = context.openOrCreateDatabase(Build.getDatabaseName(GOLocaleManager.from(context).getLanguage(), 6), Context.MODE_PRIVATE, null);
            } else {
                database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            }
        }
        return database;
    }

    private void copyAssetDatabase(final String fullPath, int index) {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {

            //Create folder if necessary
            new File(fullPath).getParentFile().mkdirs();

            inputStream = context.getAssets().open(String.format(Locale.US, "schedule_%d.sqlite", index));
            // Passing false truncates any existing file, so the asset fully replaces it.
            outputStream = new BufferedOutputStream(new FileOutputStream(fullPath, false));

            byte[] buffer = new byte[1024];
            int length;
            while (-1 != (length = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, length);
            }

        } catch (final IOException exception) {
            // A failed copy leaves getDatabase with nothing to open, so the IOException is
            // rethrown unchecked with the target path.
            throw new IllegalStateException("Unable to copy bundled database " + fullPath, exception);
        } finally {

            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (final IOException exception) {

            }
        }
    }

    public void delete() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        int langCount = GOLocaleManager.from(context).getLangSize();
        int databaseVersion = GOUpdateManager.from(context).getCurrentDatabaseVersion();
        for (int i = 0; i < langCount; i++) {
            final String databaseName = Build.getDatabaseName(i, databaseVersion);
            final File db = context.getDatabasePath(databaseName);
            // Only the current version's files for each language are deleted; deprecated versions
            // are left to deleteDeprecatedDatabases.
            db.delete();
        }
        GOUpdateService.resetCurrentDatabaseVersion(context);
    }

    /*---------------------------------------------------------------------------------------------
     * HANDLING DEPRECATED DATABASES
     ---------------------------------------------------------------------------------------------*/

    private void saveDeprecatedVersions() {
        final StringBuilder builder = new StringBuilder();
        for (final int cur : deprecatedVersions) {
            builder.append(cur).append(",");
        }
        if (builder.length() > 0) {
            // Drops the trailing comma, so [3, 4] becomes "3,4" rather than "3,4,".
            builder.setLength(builder.length() - 1);
        }
        final SharedPreferences preferences = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // commit writes synchronously, so the list is stored before the method returns.
        preferences.edit().putString(deprecatedDatabasesKey, builder.toString()).commit();
    }

    public void deleteDeprecatedDatabases() {
        final int languages = GOLocaleManager.from(context).getLangSize();
        for (final int current : deprecatedVersions) {
            for (int i = 0; i < languages; i++) {
                final File database = context.getDatabasePath(Build.getDatabaseName(i, current));
                database.delete();
                // The SQLite rollback journal beside each file is removed along with it.
                final File journalFile = new File(database.getAbsolutePath() + "-journal");
                journalFile.delete();
            }
        }
        // The list is cleared and saved as an empty string, which the constructor reads as no
        // deprecated versions.
        deprecatedVersions.clear();
        saveDeprecatedVersions();
    }

    public void resetDatabase() {
        // Dropping the reference makes getDatabase run its version check again and open a
        // database.
        database = null;
        getDatabase();
    }

    public void addDeprecatedDatabase(final int localVersion) {
        deprecatedVersions.add(localVersion);
        saveDeprecatedVersions();
    }
}
