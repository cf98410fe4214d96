package com.allevan.android.goevent.goframework.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
 * The schedule database that the app ships, copied by GOSQLiteProvider where the app reads it at first start, and read
 * with the queries of the artists and shows lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleDatabaseTest {

	private SQLiteDatabase database;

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

	/** GOSQLiteProvider is a singleton of the process: one test opens it as the first start does. */
	@Test
	public void firstStartCopiesTheDatabaseThatTheListsRead() {
		Context context = RuntimeEnvironment.getApplication();
		database = GOSQLiteProvider.getInstance(context).getDatabase();
		assertTrue(context.getDatabasePath(Build.getDatabaseName(0, 6)).exists());
		assertEquals(6, database.getVersion());

		assertEquals("Brass Atlas|DJ Orbital|Kito & The Tide|Lyra Vance|Maren Holt|Nova Kinetic|Static Bloom|Sunset Cartel|The Paper Lanterns|The Quiet Hours|",
				column(Requests.ARTISTS_LIST, Requests.OBJECTS_LIST_SORT_ORDER_ALPHABETICAL, "Title"));
		assertTrue(column(Requests.ARTISTS_LIST, Requests.OBJECTS_LIST_SORT_ORDER_HEADLINERS, "Title")
				.startsWith("The Paper Lanterns|Nova Kinetic|Maren Holt|Brass Atlas|"));

		// The festival's days are those of the date picker (GODateManager); today is its second day, whose shows the daily list shows.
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
