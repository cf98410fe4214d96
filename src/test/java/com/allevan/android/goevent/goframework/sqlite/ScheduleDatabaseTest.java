package com.allevan.android.goevent.goframework.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.Requests;
import com.allevan.android.goevent.goframework.util.Build;

/**
 * The schedule database that the app ships, copied where GOSQLiteProvider puts it at first start, and read with the
 * queries of the artists and shows lists. (GOSQLiteProvider itself is not in the build yet: it needs GOLocaleManager.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleDatabaseTest {

	private SQLiteDatabase database;

	@Before
	public void copyShippedDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath(Build.getDatabaseName(0, 6));
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(String.format(Locale.US, Build.ORIGIN_DATABASE, 0));
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[1024];
			for (int length; (length = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, length);
			}
		}
		database = context.openOrCreateDatabase(file.getName(), Context.MODE_PRIVATE, null);
	}

	/** As GOSQLiteCursorLoader runs a list query: no tag filter, the list's sort order. */
	private String column(String query, String sortOrder, String column) {
		Cursor cursor = database.rawQuery(query.replaceAll("##SORT_ORDER##", sortOrder).replaceAll("##TAG_FILTER##", ""), null);
		StringBuilder values = new StringBuilder();
		while (cursor.moveToNext()) {
			values.append(cursor.getString(cursor.getColumnIndexOrThrow(column))).append('|');
		}
		cursor.close();
		return values.toString();
	}

	@Test
	public void artistsListInAlphabeticalAndHeadlinerOrder() {
		assertEquals("Brass Atlas|DJ Orbital|Kito & The Tide|Lyra Vance|Maren Holt|Nova Kinetic|Static Bloom|Sunset Cartel|The Paper Lanterns|The Quiet Hours|",
				column(Requests.ARTISTS_LIST, Requests.OBJECTS_LIST_SORT_ORDER_ALPHABETICAL, "Title"));
		assertTrue(column(Requests.ARTISTS_LIST, Requests.OBJECTS_LIST_SORT_ORDER_HEADLINERS, "Title")
				.startsWith("The Paper Lanterns|Nova Kinetic|Maren Holt|Brass Atlas|"));
	}

	/** The festival's days are those of the date picker (GODateManager); today is its second day, whose shows the daily list shows. */
	@Test
	public void showsOfTodayByVenue() {
		String start = column("SELECT value FROM AppConfiguration WHERE config_key = 'general_date_start'", "", "value").replace("|", "");
		String end = column("SELECT value FROM AppConfiguration WHERE config_key = 'general_date_end'", "", "value").replace("|", "");
		String days = column(String.format(Locale.US, Requests.DATE_MANAGER, start, end), "", "RefDate");
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(3, days.split("\\|").length);
		assertEquals(today, days.split("\\|")[1]);

		String todaysShows = String.format(Locale.US, Requests.SHOWS_LIST, String.format(Locale.US, Requests.SHOWS_DATE_FILTER, today));
		assertEquals("Main Stage|Main Stage|Lake Stage|Lake Stage|Forest Tent|Forest Tent|Club Dome|",
				column(todaysShows, Requests.SHOWS_LIST_SORT_ORDER_BY_VENUE, "VenueTitle"));
		assertEquals("Kito & The Tide|Nova Kinetic|The Quiet Hours|Brass Atlas|Kids' Songwriting Workshop|Lyra Vance|Sunset Cartel|",
				column(todaysShows, Requests.SHOWS_LIST_SORT_ORDER_BY_VENUE, "Title"));
	}
}
