package com.allevan.android.goevent.modules.base.whatson;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.idleUntil;
import static com.allevan.android.goevent.AppRun.launch;
import static com.allevan.android.goevent.AppRun.shown;
import static com.allevan.android.goevent.ContentRun.query;
import static com.allevan.android.goevent.ContentRun.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.timeline.TimelineActivity;
import com.allevan.android.goevent.modules.timeline.TimelineFragment;
import com.allevan.android.goevent.modules.timeline.TimelineViewFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.ixbetra.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhatsOnTest {

	private static final long HOUR = 3600000L;

	/**
	 * During the festival the menubar's What's On button opens the popup: the shows that run within the next three
	 * hours, in their order of start, each with when it starts or until when it runs; its footer opens the timetable
	 * of the day. Three shows of the test are added around now (and taken out after): one on air, one in two hours
	 * without an end, one in four hours, which is not listed.
	 */
	@Test
	public void whatsOnListsTheShowsOfTheNextThreeHours() throws Exception {
		long now = System.currentTimeMillis();
		SQLiteDatabase db = GOSQLiteProvider.getInstance(app()).getDatabase();
		try {
			addShow(db, 1, "On air test", new Date(now - HOUR / 2), new Date(now + HOUR));
			addShow(db, 2, "Soon test", new Date(now + 2 * HOUR), null);
			addShow(db, 3, "Later test", new Date(now + 4 * HOUR), new Date(now + 5 * HOUR));

			GOMainMobileActivity home = (GOMainMobileActivity) launch().get();
			View button = home.getMenuBar().getCustomLeftButton();
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			ViewGroup popupContent = home.findViewById(R.id.popup_whatson);
			ListView list = popupContent.findViewById(R.id.list);
			idleUntil("the shows", () -> titles(list).contains("Soon test"));

			String from = sql(new Date(now));
			String to = sql(new Date(now + 3 * HOUR));
			List<String> expected = query("SELECT object_title FROM (SELECT object_title, datetime(date_start, time_start) AS s,"
					+ " COALESCE(datetime(date_end, time_end), datetime(date_start, time_start, '+75 minutes')) AS e FROM ShowsExtended)"
					+ " WHERE (s >= ?1 AND s <= ?2) OR (e >= ?1 AND e <= ?2) OR (s <= ?1 AND e >= ?2) ORDER BY s", from, to);
			assertEquals(expected, titles(list));
			assertFalse(expected.contains("Later test"));
			SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
			assertEquals(text(50209) + ", " + String.format(text(50207), hhmm.format(new Date(now + HOUR))), subtitle(list, "On air test"));
			assertTrue(subtitle(list, "Soon test"), subtitle(list, "Soon test").endsWith(", " + String.format(text(50208), hhmm.format(new Date(now + 2 * HOUR)))));

			shown(home.getWindow().getDecorView(), text(50201)).performClick();
			Intent timetable = shadowOf(home).getNextStartedActivity();
			assertEquals(TimelineActivity.class.getName(), timetable.getComponent().getClassName());
			assertEquals(TimelineFragment.class, timetable.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
			assertEquals(GODateManager.from(app()).getClosestDate(new Date()),
					timetable.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getSerializable(TimelineViewFragment.EXTRA_DATE));
		} finally {
			db.execSQL("DELETE FROM Shows WHERE _id BETWEEN 9001 AND 9003");
			db.execSQL("DELETE FROM Artists WHERE _id BETWEEN 9001 AND 9003");
		}
	}

	private static void addShow(SQLiteDatabase db, int n, String title, Date start, Date end) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
		db.execSQL("INSERT INTO Artists (_id, title) VALUES (?, ?)", new Object[] { 9000 + n, title });
		db.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end)"
				+ " VALUES (?, 2, ?, 1, ?, ?, ?, ?, ?)", new Object[] { 9000 + n, 9000 + n, day.format(start), day.format(start),
				time.format(start), end == null ? null : day.format(end), end == null ? null : time.format(end) });
	}

	private static String sql(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	private static String text(int id) {
		return GOTextManager.from(app()).getString(id);
	}

	private static String subtitle(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			GOListViewCell cell = (GOListViewCell) list.getAdapter().getView(i, null, list);
			if (title.equals(cell.getTitleView().getText().toString())) {
				return cell.getSubtitle().getText().toString();
			}
		}
		throw new AssertionError(title);
	}
}
