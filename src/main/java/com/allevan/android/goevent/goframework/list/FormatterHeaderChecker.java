package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.format.CursorFormatter;

/**
 * Sections of a list grouped by a column (e.g. the venue id), each headed by what the formatter writes for its first
 * row (e.g. the venue title).
 */
public class FormatterHeaderChecker extends HeaderChecker<String> {

	private final CursorFormatter formatter;

	public FormatterHeaderChecker(Cursor cursor, String column, CursorFormatter formatter) {
		super(cursor, column);
		this.formatter = formatter;
	}

	@Override
	public String getValue(Cursor cursor) {
		return getColumnIndex() == -1 ? null : cursor.getString(getColumnIndex());
	}

	@Override
	protected void appendHeader(Context context, StringBuilder header, Cursor cursor, String value) {
		formatter.set(context, header, cursor);
	}
}
