package com.allevan.android.goevent.modules.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorWashingDateFormatter;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.widget.adapter.GOSimpleCursorAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView.GOSortOrderItem;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;
import com.ixbetra.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The schedule lists read from a cursor on a small in-memory table: the section headers and the opening row that the
 * sort orders of the list fragments give, through a GOSimpleCursorAdapter as the fragments' adapters use them, and the
 * show times of the shows list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScheduleListsTest {

	private static final String COLUMNS = "Id, Title, RefDate, ShowDateStart, ShowTimeStart, ShowTimeEnd, VenueId, VenueTitle";

	private Context context;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE Rows (_id INTEGER PRIMARY KEY, " + COLUMNS + ")");
	}

	@After
	public void tearDown() {
		db.close();
	}

	/** Full listing: a header on the first show of each festival day; a show after midnight stays under its RefDate. */
	@Test
	public void fullListingHeadsEachFestivalDay() throws Exception {
		add("2016-08-12", "2016-08-12", "18:00:00", 1, "Main Stage");
		add("2016-08-12", "2016-08-12", "20:00:00", 1, "Main Stage");
		add("2016-08-13", "2016-08-13", "17:00:00", 1, "Main Stage");
		add("2016-08-13", "2016-08-13", "21:00:00", 1, "Main Stage");
		add("2016-08-13", "2016-08-14", "00:30:00", 1, "Main Stage");

		List<String> headers = headers(sortOrders(new ShowsFullListFragment())[0]);

		String day12 = day("2016-08-12");
		assertFalse(TextUtils.isEmpty(day12));
		assertEquals(Arrays.asList(day12, "", day("2016-08-13"), "", ""), headers);
	}

	/** Daily listing by venue: a header with the venue's title where the venue changes, even to one of the same title. */
	@Test
	public void dailyListingByVenueHeadsEachVenue() throws Exception {
		add("2016-08-12", "2016-08-12", "18:00:00", 1, "Main Stage");
		add("2016-08-12", "2016-08-12", "20:00:00", 1, "Main Stage");
		add("2016-08-12", "2016-08-12", "19:00:00", 2, "Tent");
		add("2016-08-12", "2016-08-12", "19:00:00", 3, "Tent");

		GOSortOrderItem[] sortOrders = sortOrders(new ShowsDailyListFragment());
		assertEquals("by time, then by venue (config schedule_shows_on_more_than_one_venue)", 2, sortOrders.length);
		assertEquals(Arrays.asList("Main Stage", "", "Tent", "Tent"), headers(sortOrders[1]));
	}

	/** Artists by name: one header per initial, accents and case aside; names that don't start with a letter under "#". */
	@Test
	public void artistsByNameHeadEachInitial() throws Exception {
		for (String title : new String[] { "2manydjs", "Ábel", "anna", "Bob", "Émile", "Eva" }) {
			db.execSQL("INSERT INTO Rows (Title) VALUES (?)", new Object[] { title });
		}

		assertEquals(Arrays.asList("#", "A", "", "B", "E", ""), headers(sortOrders(new ArtistsListFragment())[0]));
	}

	/** The shows list opens at the first show of the current hour; before (after) every show, it says so. */
	@Test
	public void fullListingOpensAtTheCurrentHour() throws Exception {
		Calendar hour = Calendar.getInstance();
		if (hour.get(Calendar.MINUTE) == 59 && hour.get(Calendar.SECOND) >= 58) {
			Thread.sleep(2500); // not across the turn of the hour
			hour = Calendar.getInstance();
		}
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		GOSortOrderItem byDay = sortOrders(new ShowsFullListFragment())[0];

		addShowAt(hours(hour, -26));
		addShowAt(hours(hour, -2));
		addShowAt(hour.getTime());
		addShowAt(new Date(hour.getTimeInMillis() + 59 * 60 * 1000));
		addShowAt(hours(hour, 2));
		assertEquals(2, preferredPosition(byDay));

		db.execSQL("DELETE FROM Rows");
		addShowAt(hours(hour, -3));
		addShowAt(hours(hour, -1));
		assertEquals(SmartIndexFinder.POSITION_OUT_UPPER, preferredPosition(byDay));

		db.execSQL("DELETE FROM Rows");
		addShowAt(hours(hour, 1));
		addShowAt(hours(hour, 30));
		assertEquals(SmartIndexFinder.POSITION_OUT_LOWER, preferredPosition(byDay));
	}

	/** The shows list's second line: the show's start and end times, or its start alone when it has no end. */
	@Test
	public void showTimesReadFromTheCursor() {
		db.execSQL("INSERT INTO Rows (ShowDateStart, ShowTimeStart, ShowTimeEnd) VALUES ('2016-08-12', '20:00:00', '21:15:00')");
		db.execSQL("INSERT INTO Rows (ShowDateStart, ShowTimeStart, ShowTimeEnd) VALUES ('2016-08-12', '22:00:00', NULL)");
		// as BaseShowsListFragment's adapter writes it
		CursorFormatter times = new CursorWashingDateFormatter(new String[] { "ShowDateStart", "ShowTimeStart", "ShowDateStart", "ShowTimeEnd", "ShowDateStart" });
		Cursor cursor = query();

		cursor.moveToNext();
		assertEquals(time("20:00:00") + " - " + time("21:15:00"), times.set(context, new StringBuilder(), cursor).toString());
		cursor.moveToNext();
		assertEquals(time("22:00:00"), times.set(context, new StringBuilder(), cursor).toString());
		assertFalse(TextUtils.isEmpty(time("22:00:00")));
		cursor.close();
	}

	private void add(String refDate, String date, String time, int venueId, String venueTitle) {
		db.execSQL("INSERT INTO Rows (Title, RefDate, ShowDateStart, ShowTimeStart, VenueId, VenueTitle) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { "Show at " + time, refDate, date, time, venueId, venueTitle });
	}

	private void addShowAt(Date start) {
		add(GCSQLiteUtils.sqliteDateString(start), GCSQLiteUtils.sqliteDateString(start), GCSQLiteUtils.sqliteTimeString(start), 1, "Main Stage");
	}

	private static Date hours(Calendar from, int hours) {
		return new Date(from.getTimeInMillis() + hours * 60 * 60 * 1000L);
	}

	private Cursor query() {
		return db.rawQuery("SELECT _id, " + COLUMNS + " FROM Rows ORDER BY _id", null);
	}

	/** The row that the list opens at, as GOScheduleListFragment.setItems asks it. */
	private int preferredPosition(GOSortOrderItem sortOrder) {
		Cursor cursor = query();
		try {
			return sortOrder.getSmartIndexFinder(cursor).getPreferredPosition();
		} finally {
			cursor.close();
		}
	}

	private String time(String sqlTime) {
		return GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, GCSQLiteUtils.timeFromSQLiteDate(sqlTime));
	}

	private String day(String sqlDate) {
		return GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEEdMMMM, GCSQLiteUtils.dateFromSQLiteDate(sqlDate));
	}

	/** The sort orders the list fragment offers. */
	private GOSortOrderItem[] sortOrders(GOScheduleListFragment fragment) throws Exception {
		Method getSortOrders = GOScheduleListFragment.class.getDeclaredMethod("getSortOrders", Context.class);
		getSortOrders.setAccessible(true);
		return (GOSortOrderItem[]) getSortOrders.invoke(fragment, context);
	}

	/** The header that each row of the list shows, "" for none. */
	private List<String> headers(final GOSortOrderItem sortOrder) {
		Cursor cursor = query();
		GOSimpleCursorAdapter adapter = new GOSimpleCursorAdapter(context, cursor, "Title") {
			@Override
			public HeaderChecker<?> getHeaderChecker(Cursor c) {
				return sortOrder.getHeaderChecker(c);
			}
		};
		FrameLayout parent = new FrameLayout(context);
		List<String> headers = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View cell = adapter.getView(i, null, parent);
			TextView header = (TextView) cell.findViewById(R.id.header);
			boolean shown = header != null;
			for (View v = header; shown && v != cell; v = (View) v.getParent()) {
				shown = v.getVisibility() == View.VISIBLE;
			}
			headers.add(shown ? header.getText().toString() : "");
		}
		cursor.close();
		return headers;
	}
}
