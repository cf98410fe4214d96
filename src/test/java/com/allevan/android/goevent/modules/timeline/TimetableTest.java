package com.allevan.android.goevent.modules.timeline;

import static com.allevan.android.goevent.AppRun.app;
import static com.allevan.android.goevent.AppRun.open;
import static com.allevan.android.goevent.ContentRun.query;
import static com.allevan.android.goevent.ContentRun.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.modules.timeline.adapter.ContinuousAdapter;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

	/**
	 * The timetable (internal://feature/timetable) opens on the festival day closest to now: a row per venue that has
	 * shows that day, in the venues' order, and in each row the venue's shows of the day, in their order of time.
	 */
	@Test
	public void timetableGridsTheDaysShowsByVenue() throws Exception {
		Activity timetable = open(GOInternalUrlHelper.getIntent(app(), "internal://feature/timetable")).get();
		assertEquals(TimelineActivity.class, timetable.getClass());
		Date day = GODateManager.from(app()).getClosestDate(new Date());
		TimelineFragment grid = (TimelineFragment) screen(timetable);
		assertEquals(GCDateUtils.formatDate(app(), GCDateUtils.DateFormat.dMMM, day), corner(grid.getView()));

		List<String> venues = query("SELECT DISTINCT Venues.title FROM Shows, Venues WHERE ref_date = ? AND Venues._id = venue_id"
				+ " ORDER BY Venues.sort_order", GCSQLiteUtils.sqliteDateString(day));
		HeaderAdapter rows = grid.getRowAdapter();
		ContinuousAdapter cells = (ContinuousAdapter) grid.mTimeline.getContentView().getLayout().getAdapter();
		assertEquals(venues.size(), rows.getCount());
		for (int row = 0; row < venues.size(); row++) {
			assertEquals(venues.get(row), ((HeaderContent) rows.getItem(row)).value);
			List<String> shows = new ArrayList<>();
			for (int i = 0; i < cells.getInnerItemCount(row); i++) {
				shows.add(((TimelineShow) cells.getItem(index(row, i))).title);
			}
			assertEquals(query("SELECT object_title FROM ShowsExtended, Venues WHERE ref_date = ? AND Venues._id = venue_id AND Venues.title = ?"
					+ " ORDER BY date_start, time_start", GCSQLiteUtils.sqliteDateString(day), venues.get(row)), shows);
		}
	}

	/**
	 * A show lasts from its start to its end, past midnight too, or 75 minutes when it has no end, and comes after the
	 * earlier shows of its row. Checked on every festival day's timetable (the What's On popup's way to open one).
	 */
	@Test
	public void showsLastUntilTheirEndOr75Minutes() throws Exception {
		int pastMidnight = 0;
		int withoutEnd = 0;
		for (DateInfo day : GODateManager.from(app()).getDates()) {
			Bundle args = new Bundle();
			args.putSerializable(TimelineViewFragment.EXTRA_DATE, day.date);
			TimelineFragment grid = (TimelineFragment) screen(open(
					FeatureHelper.createModalFragmentActivity(app(), TimelineActivity.class, TimelineFragment.class, args)).get());
			ContinuousAdapter cells = (ContinuousAdapter) grid.mTimeline.getContentView().getLayout().getAdapter();
			for (int row = 0; row < cells.getFixedCount(); row++) {
				long previousStart = Long.MIN_VALUE;
				for (int i = 0; i < cells.getInnerItemCount(row); i++) {
					TimelineShow show = (TimelineShow) cells.getItem(index(row, i));
					String[] expected = query("SELECT CAST(ROUND((julianday(COALESCE(date_end || ' ' || time_end,"
							+ " datetime(date_start || ' ' || time_start, '+75 minutes'))) - julianday(date_start || ' ' || time_start)) * 1440) AS INTEGER)"
							+ " || ' ' || (time_end IS NULL) || ' ' || COALESCE(date_end > date_start, 0) FROM ShowsExtended WHERE ref_date = ? AND object_title = ?",
							GCSQLiteUtils.sqliteDateString(day.date), show.title).get(0).split(" ");
					assertEquals(show.title, Long.parseLong(expected[0]) * 60000, show.duration);
					assertTrue(show.title + " after the row's previous show", show.timeStart > previousStart);
					previousStart = show.timeStart;
					withoutEnd += Integer.parseInt(expected[1]);
					pastMidnight += Integer.parseInt(expected[2]);
				}
			}
		}
		assertTrue("the festival has shows without an end and past midnight", withoutEnd > 0 && pastMidnight > 0);
	}

	private static CompoundIndex index(int row, int i) {
		CompoundIndex index = new CompoundIndex();
		index.index = row;
		index.innerIndex = i;
		return index;
	}

	/** The text of the timetable's top left corner, its day. */
	private static String corner(View view) {
		if (view instanceof TextView && view.getParent() instanceof ContinuousCalendarView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = corner(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}
}
