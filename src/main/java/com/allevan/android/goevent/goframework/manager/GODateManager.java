/*
 * Builds a per-day list of DateInfo rows from the Shows table, limited to the configured
 * general_date_start and general_date_end range, each row holding the day and the earliest start
 * and latest end datetime of the shows grouped under it. The unfiltered list is cached in the
 * singleton until flush clears it, while a list built with a DateTagFormatter is recomputed on
 * every call and never cached. computeRealDate, getClosestDate and the general start and end
 * getters all read the cached list, so a moment just after midnight can map back to the previous
 * day when its shows run that late. BackgroundDatesLoader runs the same load off the main thread
 * and hands the result to a listener.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GODateManager implements GOManager {

	private static GODateManager instance = null;

	private Context context = null;

	/**
	 * Cache for the unfiltered list; null means not loaded yet, and flush resets it to null so the
	 * next getDates queries the database again.
	 */
	private List<DateInfo> dates = null;

	private GODateManager(Context context) {
		// The application context is kept so the long-lived singleton does not hold on to an
		// activity.
		this.context = context.getApplicationContext();
	}

	public static GODateManager from(Context context) {
		if (instance == null) {
			instance = new GODateManager(context);
		}

		return instance;
	}

	public synchronized List<DateInfo> getDates() {
		return getDates(null);
	}

	/**
	 * With a null formatter every caller receives the same cached list object; with a formatter
	 * each call runs a new query.
	 */
	public synchronized List<DateInfo> getDates(DateTagFormatter formatter) {
		List<DateInfo> tmpDates;

		if (formatter == null) {
			if (dates == null) {
				dates = loadDates(null);
			}

			tmpDates = dates;
		} else {
			/*
			 * Compute a unique list of dates, without filling the cache.
			 */
			tmpDates = loadDates(formatter);
		}

		return tmpDates;
	}

	/**
	 * Returns an empty list without touching the database when either configured bound is empty,
	 * and also when the query returns no cursor or no rows.
	 */
	private List<DateInfo> loadDates(DateTagFormatter formatter) {
		String generalDateStart = null;
		String generalDateEnd = null;

		String query;

		List<DateInfo> dateList = new ArrayList<DateInfo>();

		generalDateStart = GOConfigManager.from(context).getString("general_date_start");
		generalDateEnd = GOConfigManager.from(context).getString("general_date_end");

		if (TextUtils.isEmpty(generalDateStart) == false && TextUtils.isEmpty(generalDateEnd) == false) {
			SQLiteDatabase sqliteDatabase;
			Cursor cursor = null;

			sqliteDatabase = GOSQLiteProvider.getInstance(context).getDatabase();

			// Grouping by ref_date lets a show that ends after midnight still count toward its
			// reference day. For example, a day with shows from 20:00 to 02:00 the next morning
			// gets MinDatetime 20:00 that day and MaxDatetime 02:00 the day after.
			query = String.format(Locale.US, "SELECT Shows.ref_date AS RefDate, " +
					"MIN(datetime(Shows.date_start, Shows.time_start)) AS MinDatetime, " +
					"MAX(datetime(Shows.date_end, Shows.time_end)) AS MaxDatetime " +
					"FROM Shows " +
					"WHERE Shows.ref_date >= DATE('%1$s') " +
					"AND Shows.ref_date <= DATE('%2$s') " +
					"##TAG_FILTER## " +
					"GROUP BY Shows.ref_date " +
					"ORDER BY Shows.ref_date ASC", generalDateStart, generalDateEnd);

			// The ##TAG_FILTER## placeholder is either replaced by the formatter's filter clause
			// or removed, so the SQL never reaches SQLite with it still in place.
			if (formatter != null) {
				query = formatter.replaceTagFilterInDateManagerRequest(query);
			} else if (query.contains("##TAG_FILTER##")) {
				query = query.replaceAll("##TAG_FILTER##", "");
			}

			cursor = GCSQLiteUtils.rawQuery(sqliteDatabase, query);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						DateInfo info = new DateInfo();

						info.date = GCCursor.getDate(cursor, "RefDate");
						info.startDateTime = GCCursor.getDatetime(cursor, "MinDatetime");
						info.endDateTime = GCCursor.getDatetime(cursor, "MaxDatetime");

						dateList.add(info);
					} while (cursor.moveToNext());
				}

				cursor.close();
			}
		}

		return dateList;
	}

	/**
	 * Returns the first day whose date matches, or whose show span contains the moment, both ends
	 * included. Because the list is sorted ascending, 01:00 on day D+1 returns D when D's shows
	 * end at 02:00, even if D+1 is also in the list. Returns null when no day matches.
	 */
	public synchronized Date computeRealDate(Date dateToCheck) {
		for (DateInfo info : getDates()) {
			if (GCDateUtils.isSameDay(info.date, dateToCheck)
					|| (info.startDateTime != null && info.endDateTime != null
					&& dateToCheck.getTime() >= info.startDateTime.getTime()
					&& dateToCheck.getTime() <= info.endDateTime.getTime())) {
				return info.date;
			}
		}

		return null;
	}

	public synchronized Date getClosestDate(Date dateToCheck) {
		return getClosestDate(dateToCheck, getDates());
	}

	/**
	 * Same match as computeRealDate; otherwise returns the first day that starts after the moment,
	 * which depends on the list being in ascending order. A moment after every day gives null.
	 */
	public synchronized Date getClosestDate(Date dateToCheck, List<DateInfo> list) {
		for (DateInfo info : list) {
			if (GCDateUtils.isSameDay(info.date, dateToCheck)
					|| (info.startDateTime != null && info.endDateTime != null
					&& dateToCheck.getTime() >= info.startDateTime.getTime()
					&& dateToCheck.getTime() <= info.endDateTime.getTime())) {
				return info.date;
			}

			if (info.startDateTime != null) {
				if (dateToCheck.getTime() < info.startDateTime.getTime()) {
					return info.date;
				}
			} else if (info.startDateTime == null && dateToCheck.getTime() < info.date.getTime()) {
				return info.date;
			}
		}

		return null;
	}

	public synchronized Date getGeneralRealDateStart() {
		Date returnDate = null;
		List<DateInfo> dateInfos = getDates();

		if (dateInfos != null && dateInfos.size() > 0) {
			returnDate = dateInfos.get(0).date;
		}

		return returnDate;
	}

	/**
	 * Uses the last day's latest show end; otherwise it falls back to the configured end date plus
	 * one day.
	 */
	public synchronized Date getGeneralRealDateTimeEnd() {
		Date returnDate = null;
		List<DateInfo> dateInfos = getDates();

		if (dateInfos != null && dateInfos.size() > 0 && dateInfos.get(dateInfos.size() - 1).endDateTime != null) {
			returnDate = dateInfos.get(dateInfos.size() - 1).endDateTime;
		} else {
			returnDate = GCDateUtils.dateByAddingDays(
					GCSQLiteUtils.dateFromSQLiteDate(
							GOConfigManager.from(context).getString("general_date_end")), 1L);
		}

		return returnDate;
	}

	@Override
	public void flush(Context context) {
		if (dates != null) {
			dates.clear();
            dates = null;
		}
	}

	public static class BackgroundDatesLoader extends AsyncTask<Void, Void, List<DateInfo>> {
		public interface DateLoaderListener {
			public void onDatesLoaded(List<DateInfo> dates);
		}

		private final GODateManager manager;
		private final DateTagFormatter formatter;
		private final DateLoaderListener listener;

		public BackgroundDatesLoader(Context context, DateLoaderListener listener) {
			this(context, null, listener);
		}

		public BackgroundDatesLoader(Context context, DateTagFormatter formatter,
				DateLoaderListener listener) {
			manager = GODateManager.from(context);
			this.formatter = formatter;
			this.listener = listener;
		}

		@Override
		protected List<DateInfo> doInBackground(Void... args) {
			// getDates is synchronized, so a main-thread call made while this runs waits for the
			// same lock.
			return manager.getDates(formatter);
		}

		@Override
		protected void onPostExecute(List<DateInfo> result) {
			super.onPostExecute(result);

			// Runs on the main thread with the loaded list; the listener is called without a null
			// check.
			listener.onDatesLoaded(result);
		}
	}
}
