package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class GOCursorAdapter extends BaseAdapter
{

	public static final int MODE_AUTO = -2;

	private Context context;

	private int idColumn;

	private int idColumnIndex;

	private CursorContentObserver contentObserver;

	private DataSetObserver dataSetObserver = new CursorDataSetObserver();

	private Cursor cursor;

	private boolean cursorValid;

	private boolean autoRequery;

	private List<Integer> ignoredPositions = new ArrayList<Integer>();

	private class CursorContentObserver extends ContentObserver
	{

		public CursorContentObserver()
		{
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			return true;
		}

		@Override
		public void onChange(boolean selfChange)
		{
			onContentChanged();
		}
	}

	private class CursorDataSetObserver extends DataSetObserver
	{

		@Override
		public void onChanged()
		{
			cursorValid = true;
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated()
		{
			cursorValid = false;
			notifyDataSetInvalidated();
		}
	}

	public GOCursorAdapter(Context context, Cursor c, int idColumn)
	{
		init(context, c, idColumn, true);
	}

	public GOCursorAdapter(Context context, Cursor c, boolean autoRequery)
	{
		init(context, c, MODE_AUTO, autoRequery);
	}

	public GOCursorAdapter(Context context, Cursor c, int idColumn, boolean autoRequery)
	{
		init(context, c, idColumn, autoRequery);
	}

	public GOCursorAdapter(Context context, Cursor c)
	{
		init(context, c, MODE_AUTO, true);
	}

	protected void init(Context context, Cursor c, int idColumn, boolean autoRequery)
	{
		boolean cursorPresent = c != null;
		this.autoRequery = autoRequery;
		this.cursor = c;
		cursorValid = cursorPresent;
		this.context = context;
		this.idColumn = idColumn;

		if (!cursorPresent)
		{
			this.idColumnIndex = -1;
		}
		else
		{

			this.idColumnIndex = (MODE_AUTO == idColumn) ? c.getColumnIndexOrThrow("_id") : idColumn;
		}

		contentObserver = new CursorContentObserver();

		if (cursorPresent)
		{
			c.registerContentObserver(contentObserver);
			c.registerDataSetObserver(dataSetObserver);
		}
	}

	public int getIdColumnIndex()
	{
		return idColumnIndex;
	}

	public Cursor getCursor()
	{
		return cursor;
	}

	public int getCount()
	{
		int count = 0;
		if (cursorValid && cursor != null)
		{
			count = cursor.getCount() - ignoredPositions.size();
		}
		return count;
	}

	private int toCursorPosition(int position)
	{
		for (Integer i : ignoredPositions)
		{
			if (position >= i.intValue())
			{
				position++;
			}
		}

		return position;
	}

	public void ignorePositionInAdapter(int position)
	{
		int rPosition = toCursorPosition(position);
		if (!ignoredPositions.contains(rPosition))
		{
			ignoredPositions.add(rPosition);
		}
	}

	public Object getItem(int position)
	{
		position = toCursorPosition(position);

		if (cursorValid && cursor != null)
		{
			cursor.moveToPosition(position);
			return cursor;
		}
		else
		{
			return null;
		}
	}

	public long getItemId(int position)
	{
		position = toCursorPosition(position);

		if (cursorValid && cursor != null)
		{
			if (cursor.moveToPosition(position))
			{
				return cursor.getLong(idColumnIndex);
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}

	public boolean hasStableIds()
	{
		return true;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		position = toCursorPosition(position);

		if (!cursorValid)
		{
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!cursor.moveToPosition(position))
		{
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}

		View v;
		if (convertView == null)
		{
			v = newView(context, cursor, parent);
		}
		else
		{
			v = convertView;
		}

		bindView(v, context, cursor);

		return v;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		position = toCursorPosition(position);

		if (cursorValid)
		{
			cursor.moveToPosition(position);
			View v;
			if (convertView == null)
			{
				v = newDropDownView(context, cursor, parent);
			}
			else
			{
				v = convertView;
			}
			bindView(v, context, cursor);
			return v;
		}
		else
		{
			return null;
		}
	}

	public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent)
	{
		return newView(context, cursor, parent);
	}

	public abstract void bindView(View view, Context context, Cursor cursor);

	public void changeCursor(Cursor cursor)
	{
		if (cursor != this.cursor)
		{
			ignoredPositions.clear();

			if (this.cursor != null)
			{
				this.cursor.unregisterContentObserver(contentObserver);
				this.cursor.unregisterDataSetObserver(dataSetObserver);
				this.cursor.close();
			}
			this.cursor = cursor;
			if (cursor != null)
			{
				cursor.registerContentObserver(contentObserver);
				cursor.registerDataSetObserver(dataSetObserver);
				this.idColumnIndex = (idColumn == MODE_AUTO) ? cursor.getColumnIndexOrThrow("_id") : idColumn;
				cursorValid = true;
				notifyDataSetChanged();
			}
			else
			{
				idColumnIndex = -1;
				cursorValid = false;
				notifyDataSetInvalidated();
			}
		}
	}

	public CharSequence convertToString(Cursor cursor)
	{
		return cursor == null ? "" : cursor.toString();
	}

	protected void onContentChanged()
	{
		if (autoRequery && cursor != null && !cursor.isClosed())
		{
			cursorValid = cursor.requery();
		}
	}
}
