package com.allevan.android.goevent.goframework.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.root.GoeventApplication;

/**
 *
 * IntentService uses a worker thread that processes one Intent at a time in
 * order. See the IntentService class for a list of subclassing guidelines.
 *
 * The update tasks to run are returned by {@link #getTasks()}.
 *
 * To start the background thread and check for updates, please send the
 * following intent: e.g. context.startService(new Intent(context,
 * GOUpdateService.class));
 *
 * When an update is done, this service sends a local broadcast with the OTA
 * action, carrying the OTA type of the task as an int extra.
 */
public class GOUpdateService extends IntentService {

  /**
   * Value returned when no version has been stored yet.
   */
  public static int SCHEDULE_VERSION_NOT_SET = -1;

  private static final String serviceName = GOUpdateService.class.getSimpleName();

  public GOUpdateService()
  {
    super(GOUpdateService.serviceName);
  }

	/**
	 * Stores the database version bundled with the application as the current
	 * database version.
	 * 
	 * @param context
	 *            context providing the preferences to update.
	 */
	public static void initialiseDatabaseVersionToBundleVersion(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("goevent",
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
		// The key must match the one getTasks() and getCurrentDatabaseVersion() use. Value 6 is
		// recorded as the bundled version, so schedule updates compare against it.
		editor.putInt("current_database_version_ixbetra_30f99529", 6);
		editor.commit();
	}

	/**
	 * Stores the images version bundled with the application as the current
	 * images version.
	 * 
	 * @param context
	 *            context providing the preferences to update.
	 */
	public static void initialiseImagesVersionToBundleVersion(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("goevent",
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
		// Same key as the images task and getCurrentImagesVersion(). Image downloads start at
		// version 7 after this.
		editor.putInt("current_image_version_ixbetra_30f99529", 6);
		editor.commit();
	}

  /**
   * Returns SCHEDULE_VERSION_NOT_SET (-1) when no version has been stored.
   */
  public static int getCurrentDatabaseVersion(Context context) {
    return context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
        .getInt("current_database_version_ixbetra_30f99529", SCHEDULE_VERSION_NOT_SET);
  }

  public static void resetCurrentDatabaseVersion(Context context) {
    context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
        .putInt("current_database_version_ixbetra_30f99529", SCHEDULE_VERSION_NOT_SET).commit();
  }

  public static int getCurrentImagesVersion(Context context) {
    return context.getSharedPreferences("goevent", Context.MODE_PRIVATE)
        .getInt("current_image_version_ixbetra_30f99529", SCHEDULE_VERSION_NOT_SET);
  }

  /**
   * The schedule task runs before the images task. New task instances are built for every intent.
   */
  protected GOAbstractUpdaterTask[] getTasks() {
    return new GOAbstractUpdaterTask[]{
        new GOScheduleUpdaterTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION,
            GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP, "current_database_version_ixbetra_30f99529"),
        new GOImagesUpdaterTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION,
            GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, "current_image_version_ixbetra_30f99529")};
  }

  /**
   * Tasks run one after another on the worker thread at background priority. ERROR moves on to the
   * next task, while FATAL_ERROR stops the remaining tasks and skips finish().
   */
  @Override
  protected void onHandleIntent(Intent workIntent)
  {
    // Finally, run every registered update tasks
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    for (GOAbstractUpdaterTask task : getTasks()) {
      int ota_state = task.run();

      switch (ota_state) {
          case GOAbstractUpdaterTask.DONE:
              // As the application data has been overwritten, we make
              // a flush now.
              ((GoeventApplication) this.getApplicationContext()).flushManagers();

              // Inform the app that an OTA update was applied.
              Intent otaIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
              // Receivers tell which task completed from its OTA type.
              otaIntent.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", task.getOTAType());
              LocalBroadcastManager.getInstance(this).sendBroadcast(otaIntent);
              break;
          case GOAbstractUpdaterTask.FATAL_ERROR:
              GOUpdateManager.from(this).error();
              // Return directly so that finish() is not called.
              return;
          default:
              break;
      }

    }

    // Reached only when no task returned FATAL_ERROR.
    GOUpdateManager.from(this).finish();
  }
}
