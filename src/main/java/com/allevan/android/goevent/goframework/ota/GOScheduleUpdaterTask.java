/*
 * Updates the per-language schedule databases as the fetch and apply steps that
 * GOAbstractUpdaterTask.run drives. fetch extracts the schedule_N.sqlite entries of one downloaded
 * zip into the temp schedule directory and checks that each language's file can query
 * AppConfiguration. apply moves each file to the database path for its language and the server
 * version, and stamps that version into the file. It then blacklists the previous local version,
 * stores the server version in the "goevent" preferences and resets the provider. Exceptions from
 * either step reach run(), which reports FATAL_ERROR.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.gcframework.GCIntent;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Checks and update if necessary the concerts schedule.
 */
public class GOScheduleUpdaterTask extends GOVersionUpdaterChecker {

	public GOScheduleUpdaterTask(Context context, String checkUrl, String fetchUrl, String key) {
		super(context, checkUrl, fetchUrl, key);
	}

	/**
	 * Fetch the new schedule databases into the temp schedule directory.
	 */
	@Override
	protected int fetch() throws Exception {

		// Delete whatever is in the temp schedule directory.
		String path = GOFileUtils.getTempSchedulePath(mContext);
		// Starting from an empty directory keeps files from an earlier attempt out of the
		// validation and move steps.
		GOFileUtils.deleteHierarchy(new File(path));

		// Temp buffer used to store zip streams.
		byte[] buffer = new byte[1024];

		// Eventually, fetch the zip file
		path = path + File.separator;
		// The fetch URL is used as is, so one archive is downloaded whatever the version gap.
		// Nothing here catches network errors.
		URL url = new URL(this.getFetchUrl());

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		connection.setUseCaches(false);

		InputStream inputStream = connection.getInputStream();
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		ZipEntry zipEntry = zipInputStream.getNextEntry();

		// For each file in the zip stream, write it in a temp directory.
		while (zipEntry != null) {
			String zipEntryName = zipEntry.getName();

			// matches() must cover the whole name, so schedule_0.sqlite is kept, but
			// data/schedule_0.sqlite or readme.txt is skipped unwritten.
			if(zipEntryName.matches("schedule_\\d+.sqlite"))
			{
				if (!zipEntry.isDirectory()) {
					File file = new File(path + zipEntryName);
					File parentDir = file.getParentFile();
					if (parentDir != null) {
						parentDir.mkdirs();
					}

					OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file),
							GOScheduleUpdaterTask.BUFFER_SIZE);
					int n;
					// read() returns -1 at the end of the current entry, so this loop copies
					// exactly one entry.
					while ((n = zipInputStream.read(buffer)) >= 0) {
						outputStream.write(buffer, 0, n);
					}
					outputStream.close();
				}
			}


			zipInputStream.closeEntry();
			zipEntry = zipInputStream.getNextEntry();
		}

		inputStream.close();
		zipInputStream.close();

    // Check that every downloaded database has an AppConfiguration table.
    GOLocaleManager localeManager = GOLocaleManager.from(mContext);
    // Language indexes map to file names: with langSize 2, schedule_0.sqlite and schedule_1.sqlite
    // must both exist, or openDatabase throws.
    int langSize = localeManager.getLangSize();
    for(int i =0;i < langSize; i++)
    {
      SQLiteDatabase testDatabase = SQLiteDatabase.openDatabase(path
          + String.format(Locale.US, "schedule_%d.sqlite", i), null,
          SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
      Cursor cursor = testDatabase.rawQuery("SELECT config_key, value FROM AppConfiguration", null);
      if (cursor != null) {
        cursor.close();
        testDatabase.close();
      } else {
        String exceptionTxt = String.format(Locale.US,
        		"No AppConfiguration table found in the downloaded schedule.zip : serverVersion: %d",
        		this.getServerVersion());
        GOMetricsManager.from(mContext)
            .sendException(exceptionTxt, false);
        // The throw reaches run() as FATAL_ERROR, so apply() never runs on this download.
        throw new SQLException("No AppConfiguration table found in the downloaded schedule.zip");
      }
    }

    return GOVersionUpdaterChecker.DONE;
	}

	/**
	 * Move the new databases into the database directory.
	 */
	protected int apply() throws Exception {
    long timer = System.currentTimeMillis();
    String newPath = GOFileUtils.getTempSchedulePath(mContext);

    GOLocaleManager localeManager = GOLocaleManager.from(mContext);
    int langSize = localeManager.getLangSize();
    for(int i = 0; i < langSize; i++)
    {
      // Delete the old current database if any.
      File current = mContext.getDatabasePath(Build.getDatabaseName(i, this.getServerVersion()));
      if (current.exists()) {
        current.delete();
      }

      // Move the files from the *temp to the persistent directory
      File scheduleDir = new File(newPath + File.separator);
      File schedule = new File(scheduleDir, String.format(Locale.US, "schedule_%d.sqlite", i));
      // renameTo signals failure by returning false rather than by throwing.
      boolean success = schedule.renameTo(current);

      // It it failed, get rid of this new version by forgetting it.
      if (!success) {
        Log.e(this.getLogTag(), "Copying database failed");
        GOMetricsManager.from(mContext).sendException("Copying database failed", false);
        // Returning before the preferences are written keeps the old stored version; languages
        // moved in earlier iterations stay moved.
        return GOVersionUpdaterChecker.FATAL_ERROR;
      } else {

        // Reopened by the same name only to record the server version as the SQLite user version.
        SQLiteDatabase version = mContext.openOrCreateDatabase(Build.getDatabaseName(i, this.getServerVersion()), Context.MODE_PRIVATE, null);
        version.setVersion(this.getServerVersion());
        version.close();
      }
    }

    GOFileUtils.deleteHierarchy(new File(newPath), true);

    // Blacklist the previous version
    GOSQLiteProvider.getInstance(mContext).addDeprecatedDatabase(getLocalVersion());

    // Remember this new version.
    SharedPreferences prefs = mContext.getSharedPreferences("goevent",
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(this.getKey(), this.getServerVersion());
    editor.commit();

    // Runs after the commit, so the new version number is already stored when the provider resets.
    GOSQLiteProvider.getInstance(mContext).resetDatabase();

    return GOVersionUpdaterChecker.DONE;
  }

  @Override
  protected int getOTAType() {
    // Sent with the success broadcast, so listeners can tell a schedule update from an images
    // update.
    return GCIntent.OTA_TYPE_SCHEDULE;
  }

  @Override
  protected String getLogTag() {
    return GOScheduleUpdaterTask.class.getSimpleName();
  }
}
