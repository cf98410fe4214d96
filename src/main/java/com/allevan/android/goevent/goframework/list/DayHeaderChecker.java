package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * Sections of a list sorted by a date column ("yyyy-MM-dd"): one per day, headed by the day in the given format.
 */
public class DayHeaderChecker extends HeaderChecker<Date> {

	private final GCDateUtils.DateFormat dateFormat;

	public DayHeaderChecker(Cursor cursor, String column, GCDateUtils.DateFormat dateFormat) {
		super(cursor, column);
		this.dateFormat = dateFormat;
	}

	@Override
	public Date getValue(Cursor cursor) {
		return getColumnIndex() == -1 ? null : GCSQLiteUtils.dateFromSQLiteDate(cursor.getString(getColumnIndex()));
	}

	@Override
	public boolean areValuesEquals(Date value1, Date value2) {
		return value1 == null ? value2 == null : GCDateUtils.isSameDay(value1, value2);
	}

	@Override
	protected void appendHeader(Context context, StringBuilder header, Cursor cursor, Date value) {
		if (value != null) {
			String day = GCDateUtils.formatDate(context, dateFormat, value);
			if (day != null) {
				header.append(day);
			}
		}
	}
}
