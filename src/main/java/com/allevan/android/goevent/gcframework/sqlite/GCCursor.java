package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;

import java.util.Date;

/**
 * Reads the current row of a cursor by column name (the alias given in the query).
 * A column that the query does not hold reads as 0 or null, and as null for {@link #isNull}.
 */
public class GCCursor {

	private GCCursor() { }

	public static int getInt(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		return index == -1 ? 0 : c.getInt(index);
	}

	public static double getDouble(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		return index == -1 ? 0 : c.getDouble(index);
	}

	public static String getString(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		return index == -1 ? null : c.getString(index);
	}

	public static boolean isNull(Cursor c, String columnName) {
		int index = c.getColumnIndex(columnName);
		return index == -1 || c.isNull(index);
	}

	/** @return the day of a "yyyy-MM-dd" column, or null */
	public static Date getDate(Cursor c, String columnName) {
		return GCSQLiteUtils.dateFromSQLiteDate(getString(c, columnName));
	}

	/** @return the time of a "HH:mm:ss" column (on 1 January 1970), or null */
	public static Date getTime(Cursor c, String columnName) {
		return GCSQLiteUtils.timeFromSQLiteDate(getString(c, columnName));
	}

	/** @return the instant of a "yyyy-MM-dd HH:mm:ss" column, or null */
	public static Date getDatetime(Cursor c, String columnName) {
		return GCSQLiteUtils.datetimeFromSQLiteDate(getString(c, columnName));
	}
}
