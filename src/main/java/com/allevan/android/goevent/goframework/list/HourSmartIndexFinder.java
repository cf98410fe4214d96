package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;

import java.util.Date;

/**
 * Finds, in a list of shows sorted by start, the first show that starts in the current hour, or else the next one.
 * It is {@link TimeSmartIndexFinder} under the name that the schedule lists use.
 */
public class HourSmartIndexFinder extends TimeSmartIndexFinder {

	public HourSmartIndexFinder(Cursor cursor, String dateColumn, String timeColumn, Date targetDate) {
		super(cursor, dateColumn, timeColumn, targetDate);
	}
}
