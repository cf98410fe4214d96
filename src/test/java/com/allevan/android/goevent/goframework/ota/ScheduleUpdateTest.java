package com.allevan.android.goevent.goframework.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.allevan.android.goevent.goframework.util.Build;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The update of the schedule database (GOUpdateService's first task), against a local server that holds the version
 * file and the schedule archive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleUpdateTest {

	private static final String KEY = "current_database_version_ixbetra_30f99529";

	/** The schedule is fetched only when the server's version is newer than the installed one, which it then becomes. */
	@Test
	public void scheduleFetchedOnlyFromANewerServerVersion() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		prefs.edit().putInt(KEY, 6).commit();

		MockWebServer server = new MockWebServer();
		server.enqueue(new MockResponse().setBody("6\n"));
		server.enqueue(new MockResponse().setBody("7\n"));
		server.enqueue(new MockResponse().setBody(new Buffer().write(scheduleArchive(context))));
		server.start();
		try {
			GOScheduleUpdaterTask task = new GOScheduleUpdaterTask(context, server.getUrl("/version").toString(),
					server.getUrl("/schedule.zip").toString(), KEY);

			assertEquals("same version: nothing to update", GOAbstractUpdaterTask.ERROR, task.run());
			assertEquals(1, server.getRequestCount());
			assertEquals(6, prefs.getInt(KEY, -1));

			assertEquals(GOAbstractUpdaterTask.DONE, task.run());
			assertEquals("/version", server.takeRequest().getPath());
			assertEquals("/version", server.takeRequest().getPath());
			assertEquals("/schedule.zip", server.takeRequest().getPath());
			assertEquals(7, prefs.getInt(KEY, -1));
			assertTrue(context.getDatabasePath(Build.getDatabaseName(0, 7)).exists());
		} finally {
			server.shutdown();
		}
	}

	/** schedule.zip as the server holds it: the shipped database under its name. */
	private static byte[] scheduleArchive(Context context) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes);
				InputStream in = context.getAssets().open(String.format(Locale.US, Build.ORIGIN_DATABASE, 0))) {
			zip.putNextEntry(new ZipEntry(String.format(Locale.US, Build.ORIGIN_DATABASE, 0)));
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				zip.write(buffer, 0, n);
			}
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
