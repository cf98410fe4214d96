package com.allevan.android.goevent.goframework.ota;

import static com.allevan.android.goevent.AppRun.contentServer;
import static com.allevan.android.goevent.AppRun.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.modules.FreshApplication;
import com.ixbetra.R;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The over-the-air update (job 34) from the calls of the activity's resume, through GOUpdateService and
 * MapSyncingService, against the content server over the folder that the build puts together (target/contentserver):
 * version 7 of the schedule and images, version 2 of the maps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class OtaUpdateTest {

	@Test
	public void updateReplacesScheduleImagesAndMaps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Integer> otaTypes = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				otaTypes.add(intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1));
			}
		}, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
		shadowOf(app).clearStartedServices();

		// Server stopped: the shipped festival stays, no map update is offered.
		GOUpdateManager.from(app).update();
		runStartedServices(GOUpdateService.class);
		GOMapManager.from(app).update();
		runStartedServices(MapSyncingService.class);
		assertEquals(6, GOUpdateService.getCurrentDatabaseVersion(app));
		assertEquals(6, GOUpdateService.getCurrentImagesVersion(app));
		assertEquals(0, count(app, "SELECT * FROM Artists WHERE _id = 11"));
		assertEquals(10, count(app, "SELECT * FROM Artists"));
		assertTrue(otaTypes.isEmpty());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(R.id.notification_show_map_fetching));

		ContentServer server = contentServer();
		try {
			// The schedule database and the images of version 7.
			GOUpdateManager.from(app).update(true);
			runStartedServices(GOUpdateService.class);
			assertEquals("[0, 1]", otaTypes.toString());
			assertEquals(7, GOUpdateService.getCurrentDatabaseVersion(app));
			assertEquals(7, GOUpdateService.getCurrentImagesVersion(app));
			assertEquals(1, count(app, "SELECT * FROM Artists WHERE _id = 11 AND title = 'Aurora Drift' AND photo_suffix = 'ota7'"));
			assertEquals(2, count(app, "SELECT * FROM ShowsExtended WHERE object_type = 2 AND object_id = 11"));
			assertTrue(new File(GOFileUtils.getImagesPath(app), "ds_artist_11_ota7.jpg").isFile());
			assertTrue(new File(GOFileUtils.getDesignPath(app), "menubar_background.png").isFile());
			assertFalse(new File(GOFileUtils.getDesignPath(app), "menubar_background@2x.png").exists());

			// Maps: the fetch offers version 2 in a notification, whose tap starts the download.
			GOMapManager.from(app).update(true);
			runStartedServices(MapSyncingService.class);
			assertTrue(GOMapManager.from(app).isMapPending());
			shadowOf(notifications).getNotification(R.id.notification_show_map_fetching).contentIntent.send();
			runStartedServices(MapSyncingService.class);
			File map = new File(GOFileUtils.getMapPath(app), "map_1");
			assertTrue(new File(map, "thumbnail.png").isFile());
			assertEquals(3, count(new File(map, "tiles")));
			assertTrue(GOMapManager.from(app).getMaps().get(1).hasOvelray());
			assertEquals(15f, GOMapManager.from(app).getMaps().get(1).getOverlayMinZoomLevel(), 0);
			assertNotNull(GOMapManager.from(app).getStreamToTile(1, 16, 33886, 23261));
		} finally {
			server.stop();
		}
	}

	/** A device whose language writes other digits (Arabic) reads the same schedule files: the shipped one, then version 7. */
	@Test
	@Config(qualifiers = "ar")
	public void scheduleFilesAreFoundInAnArabicLocale() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(10, count(app, "SELECT * FROM Artists"));
		ContentServer server = contentServer();
		try {
			GOUpdateManager.from(app).update(true);
			runStartedServices(GOUpdateService.class);
			assertEquals(7, GOUpdateService.getCurrentDatabaseVersion(app));
			assertEquals(1, count(app, "SELECT * FROM Artists WHERE _id = 11"));
		} finally {
			server.stop();
		}
	}

	private static int count(Context context, String query) {
		try (Cursor cursor = GOSQLiteProvider.getInstance(context).getDatabase().rawQuery(query, null)) {
			return cursor.getCount();
		}
	}

	private static int count(File directory) {
		int files = 0;
		for (File file : directory.listFiles()) {
			files += file.isDirectory() ? count(file) : 1;
		}
		return files;
	}
}
