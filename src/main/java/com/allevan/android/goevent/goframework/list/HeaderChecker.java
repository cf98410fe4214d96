package com.allevan.android.goevent.goframework.list;

import android.content.Context;
import android.database.Cursor;

/**
 * Decides which rows of a sorted list start a section, and writes the section's header.
 * A row starts a section when its value differs from the value of the row before it (the first row always does).
 *
 * You need to implement:
 *  getValue(cursor) to read the value of the current row
 *  appendHeader(context, builder, cursor, value) to write the header of a section
 * and, if two different values can belong to the same section, areValuesEquals(value1, value2).
 */
public abstract class HeaderChecker<T> {

	private final String column;
	private int columnIndex = -1;

	public HeaderChecker(Cursor cursor, String column) {
		this.column = column;
		setCursor(cursor);
	}

	/**
	 * Set the cursor whose rows are checked
	 */
	public void setCursor(Cursor cursor) {
		columnIndex = cursor == null ? -1 : cursor.getColumnIndex(column);
	}

	/**
	 * @return the index of the checked column in the cursor, or -1
	 */
	protected int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * Writes into the given builder the header of the cursor's current row: empty unless the row starts a section.
	 * The cursor is left on the same row.
	 *
	 * @return the builder
	 */
	public StringBuilder computeHeader(Context context, Cursor cursor, StringBuilder header) {
		header.setLength(0);
		int position = cursor.getPosition();
		T value = getValue(cursor);

		boolean startsSection = true;
		if (position > 0 && cursor.moveToPosition(position - 1)) {
			startsSection = !areValuesEquals(getValue(cursor), value);
		}
		cursor.moveToPosition(position);

		if (startsSection) {
			appendHeader(context, header, cursor, value);
		}
		return header;
	}

	/**
	 * @return the value of the cursor's current row
	 */
	public abstract T getValue(Cursor cursor);

	/**
	 * @return true if both values belong to the same section
	 */
	public boolean areValuesEquals(T value1, T value2) {
		return value1 == null ? value2 == null : value1.equals(value2);
	}

	/**
	 * Appends the header of the section that starts at the cursor's current row, whose value is given.
	 */
	protected abstract void appendHeader(Context context, StringBuilder header, Cursor cursor, T value);
}
