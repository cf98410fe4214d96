/*
 * Finds where the current time falls in a cursor of rows sorted by a date column and a time
 * column, using the binary search inherited from SmartIndexFinder. getValue joins the two columns
 * into one Date, compare sorts null values first, and getTarget supplies a fresh current time on
 * each search rather than the date given to the constructor.
 */
package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

public class TimeSmartIndexFinder extends SmartIndexFinder<Date> {
	
	private int dateColumnIndex, timeColumnIndex;
	
	public TimeSmartIndexFinder (Cursor cursor, String dateColumn, String timeColumn, Date targetDate) {
		super (cursor, targetDate);
		
		// Both lookups throw if a column name is absent, and they need a non-null cursor even
		// though the superclass accepts null.
		dateColumnIndex = cursor.getColumnIndexOrThrow(dateColumn);
		timeColumnIndex = cursor.getColumnIndexOrThrow(timeColumn);
	}
	
	@Override
	protected Date getValue(Cursor c) {
		// First read date
		String sqlDate = c.getString(dateColumnIndex);
		final Date dateValue = GCSQLiteUtils.dateFromSQLiteDate(sqlDate);
		// A row whose date fails to parse yields null, which compare places before every non-null
		// value.
		if (null == dateValue)
			return dateValue;
		
		// Then time
		String sqlTime = c.getString(timeColumnIndex);
		final Date timeValue = GCSQLiteUtils.timeFromSQLiteDate(sqlTime);
		// A missing or unparseable time falls back to the date alone.
		if (null == timeValue)
			return dateValue;
		
		return GCDateUtils.datetimeWithDateAndTime(dateValue, timeValue);
	}
	
	@Override
	protected int compare(Date value1, Date value2) {
		if (null == value1 && null == value2)
			return 0;

		if (null == value1)
			return -1;
		
		if (null == value2)
			return 1;
		
		// If same hour, same !
		if (GCDateUtils.isSameHour(value1, value2))
			return 0;
		
		return value1.compareTo(value2);
	}
	
	@Override
	protected Date getTarget() {
		return new Date();
	}

}
