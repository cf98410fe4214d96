/*
 * Converts between java.util.Date and the yyyy-MM-dd, HH:mm:ss and combined text forms used for
 * SQLite dates, and prepares raw SQL that carries ##SORT_ORDER## and ##TAG_FILTER## placeholders.
 * The parsers return null instead of throwing. Every call shares the three static SimpleDateFormat
 * instances. The request formatters chain: the three-argument form fills the sort order, the
 * two-argument form lets a ListTagFormatter rewrite the tag filter, and the one-argument form
 * erases any placeholder still left.
 */
package com.allevan.android.goevent.gcframework.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GCSQLiteUtils {
	
	public static final String SQL_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String SQL_DATE_FORMAT = "yyyy-MM-dd";
	public static final String SQL_TIME_FORMAT = "HH:mm:ss";

	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US);
	private static final SimpleDateFormat datetimeFormatter = new SimpleDateFormat(SQL_DATETIME_FORMAT, Locale.US);
	private static final SimpleDateFormat timeFormatter = new SimpleDateFormat(SQL_TIME_FORMAT, Locale.US);
	
	private GCSQLiteUtils() { }
	
	/**
	 * Any parse exception is swallowed and yields null, so callers must check the result; text
	 * after a leading yyyy-MM-dd is ignored by DateFormat.parse.
	 */
	public static Date dateFromSQLiteDate(String date) {
		Date d = null;
		try {
			d = dateFormatter.parse(date);
		} catch (Exception e) { }
		return d;
	}

	/**
	 * Drops the time of day by formatting to yyyy-MM-dd and parsing back, so 14:25 on some day
	 * becomes 00:00 of that day in the default time zone; any failure yields null.
	 */
	public static Date dateToSQLiteDate(Date rawDate) {
		Date d = null;
		try {
			d = dateFormatter.parse(dateFormatter.format(rawDate));
		} catch (Exception e) { }
		return d;
	}
	
	public static Date datetimeFromSQLiteDate(String date) {
		Date d = null;
		try {
			d = datetimeFormatter.parse(date);
		} catch (Exception e) { }
		return d;
	}

	/**
	 * Only hours, minutes and seconds are parsed, so the date part of the result is the epoch day.
	 */
	public static Date timeFromSQLiteDate(String date) {
		Date d = null;
		try {
			d = timeFormatter.parse(date);
		} catch (Exception e) { }
		return d;
	}
	
	/**
	 * Unlike the parsers, these formatters do not catch anything, so a null Date throws.
	 */
	public static String sqliteDateString(Date d) {
		return dateFormatter.format(d);
	}

	public static String sqliteTimeString(Date d) {
		return timeFormatter.format(d);
	}
	
	public static String sqliteDatetimeString(Date d) {
		return datetimeFormatter.format(d);
	}
	
	/**
	 * A null request passes through unchanged.
	 */
	public static String sqliteRequestsFormat(String request) {
        if (request != null) {
            if (request.contains("##SORT_ORDER##")) {
                request = request.replaceAll("##SORT_ORDER##", "");
            }
            if (request.contains("##TAG_FILTER##")) {
                request = request.replaceAll("##TAG_FILTER##", "");
            }
        }
		return request;
	}
	
	/**
	 * With a null tagFormatter the ##TAG_FILTER## marker is simply erased by the next step.
	 */
	public static String sqliteRequestsFormat(String request, ListTagFormatter tagFormatter) {
		if (tagFormatter != null) {
			request = tagFormatter.replaceTagFilterInRequest(request, true);
		}
		return sqliteRequestsFormat(request);
	}
	
	/**
	 * Unlike the other overloads, request must not be null here; sortOrder is a regex replacement
	 * string, so a $ or backslash in it is read as a group reference or escape.
	 */
	public static String sqliteRequestsFormat(String request, ListTagFormatter tagFormatter, String sortOrder) {
		request = request.replaceAll("##SORT_ORDER##", sortOrder);
		return sqliteRequestsFormat(request, tagFormatter);
	}
	
	/**
	 * Runs with no selection arguments; any Throwable is logged and null returned, so callers must
	 * handle a null cursor and close a non-null one.
	 */
	public static Cursor rawQuery(SQLiteDatabase db, String request) {
        Cursor cursor = null;
		try {
			cursor = db.rawQuery(request, null);
		} catch (Throwable e) {
            Log.e("SQLiteUtils", "An error occured while querying the database", e);
		}
		return cursor;
	}
}
