/*
 * Declares the calls for replacing an adapter's cursor and reading the current one.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.database.Cursor;

public interface BaseCursorAdapter
{

	public void changeCursor(Cursor newCursor);

	public Cursor getCursor();

}
