/*
 * Fills list cells from cursor rows: each row becomes a GOListViewCell with an optional section
 * header, title, two subtitles, a colored tag bar and a thumbnail. The constructor fixes the
 * cell's look and asks overridable getters for the formatters and the header checker. newView
 * builds a cell and gives it a CellTag of reusable text buffers, and bindView writes the current
 * row into that cell through those buffers. Subclasses change behavior by overriding the getters,
 * instanciateView, and the image column names. changeCursor rebuilds the header checker so it
 * always matches the cursor being shown.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.format.CursorFormatter;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

public class GOSimpleCursorAdapter extends GOCursorAdapter implements BaseCursorAdapter
{

	/**
	 * Defaults used by the shorter constructors, which each pass one more default down to the full
	 * constructor.
	 */
	private static GOListViewCell.CellSize defaultCellSize = GOListViewCell.CellSize.Large;
	private static boolean defaultNeedRightPadding = false;
	private static int defaultSubtitleMaxLines = 1;

	private CursorFormatter titleFormatter;
	private CursorFormatter subtitleFormatter;
	private CursorFormatter subtitle2Formatter;

	/**
	 * Null unless a subclass's getHeaderChecker returns one; bindView then shows no headers.
	 */
	private HeaderChecker<?> headerChecker;

	/**
	 * When null, the tag bar is disabled in newView and getTagColor is never called from bindView.
	 */
	private final ListCellTagFormatter tagFormatter;
	private GOListViewCell.CellSize cellSize;
	private boolean needRightPadding;
	private int subtitleMaxLines;

	/**
	 * Stored on each cell view so the same builders are handed to the formatters and header
	 * checker on every rebind of that view.
	 */
	private static class CellTag
	{
		public StringBuilder header = new StringBuilder();
		public StringBuilder title = new StringBuilder();
		public StringBuilder subtitle = new StringBuilder();
		public StringBuilder subtitle2 = new StringBuilder();
	}

	public GOSimpleCursorAdapter(Context context, Cursor c, String titleColumnName)
	{
		this(context, c, titleColumnName, defaultCellSize);
	}

	public GOSimpleCursorAdapter(Context context, Cursor c, String titleColumnName, GOListViewCell.CellSize cellSize)
	{
		this(context, c, titleColumnName, cellSize, null);
	}

	public GOSimpleCursorAdapter(Context context, Cursor c, String titleColumnName, GOListViewCell.CellSize cellSize, ListCellTagFormatter tagFormatter)
	{
		this(context, c, titleColumnName, cellSize, tagFormatter, defaultNeedRightPadding);
	}

	public GOSimpleCursorAdapter(Context context, Cursor c, String titleColumnName, GOListViewCell.CellSize cellSize, ListCellTagFormatter tagFormatter, boolean needRightPadding)
	{
		this(context, c, titleColumnName, cellSize, tagFormatter, needRightPadding, defaultSubtitleMaxLines);
	}

	public GOSimpleCursorAdapter(Context context, Cursor c, String titleColumnName, GOListViewCell.CellSize cellSize, ListCellTagFormatter tagFormatter, boolean needRightPadding,
			int subtitleMaxLines)
	{
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the title
		// column, so a cursor without it fails here. The getters below run before cellSize,
		// tagFormatter and the other fields are assigned, so overrides must not read those fields.
		super(context, c, c.getColumnIndexOrThrow(titleColumnName));
		titleFormatter = getTitleFormatter();
		subtitleFormatter = getSubtitleFormatter();
		subtitle2Formatter = getSubtitle2Formatter();
		headerChecker = getHeaderChecker(c);

		this.cellSize = cellSize;
		this.tagFormatter = tagFormatter;
		this.needRightPadding = needRightPadding;
		this.subtitleMaxLines = subtitleMaxLines;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		GOListViewCell listItemView = instanciateView(context);
		listItemView.setSize(cellSize);
		listItemView.setTagBarEnabled(tagFormatter != null);
		listItemView.needsRightPadding(needRightPadding);
		listItemView.setSubtitleLineCount(subtitleMaxLines);

		// bindView casts the view's tag back to CellTag, so any view returned here must carry one.
		CellTag tag = new CellTag();
		listItemView.setTag(tag);

		return listItemView;
	}

	protected GOListViewCell instanciateView(Context context)
	{
		return new GOListViewCell(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		GOListViewCell listItemView = (GOListViewCell) view;
		CellTag tag = (CellTag) view.getTag();

		// Divider visibility is reset on every bind because the view may have been reused from
		// another row.
		listItemView.setDividerVisible(true);

		if (headerChecker != null)
		{
			// A non-empty header hides the divider. For example, the first row of a new section
			// shows its header with no line above it.
			StringBuilder str = headerChecker.computeHeader(context, cursor, tag.header);
			listItemView.setHeader(str);
			if (!TextUtils.isEmpty(str))
			{
				listItemView.setDividerVisible(false);
			}
		}
		else
		{
			listItemView.setHeader(null);
			// With no header checker, only the row at position 0 loses its divider.
			if (cursor.getPosition() == 0)
			{
				listItemView.setDividerVisible(false);
			}
		}

		// Each formatter writes into this view's reusable builder from the CellTag and returns the
		// text to show.
		if (titleFormatter != null)
		{
			listItemView.setTitle(titleFormatter.set(context, tag.title, cursor));
		}
		if (subtitleFormatter != null)
		{
			listItemView.setSubtitle(subtitleFormatter.set(context, tag.subtitle, cursor));
		}
		if (subtitle2Formatter != null)
		{
			listItemView.setSubtitle2(subtitle2Formatter.set(context, tag.subtitle2, cursor));
		}
		
		if (tagFormatter != null)
		{
			listItemView.setTagBarColor(getTagColor(context, cursor));
		}

		// processImage runs on every bind, so a reused view either gets a new thumbnail or has its
		// image hidden.
		processImage(context, cursor, listItemView);
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		super.changeCursor(cursor);

		// The checker is rebuilt from the new cursor and handed that cursor, so headers are never
		// computed against the old one.
		headerChecker = getHeaderChecker(cursor);
		if (headerChecker != null)
		{
			headerChecker.setCursor(cursor);
		}
	}

	/**
	 * Subclasses override this to supply section headers. It is called from the constructor and
	 * again on each changeCursor.
	 */
	public HeaderChecker<?> getHeaderChecker(Cursor c)
	{
		return null;
	}

	public CursorFormatter getTitleFormatter()
	{
		return new CursorSimpleStringFormatter("Title");
	}

	public CursorFormatter getSubtitleFormatter()
	{
		return new CursorSimpleStringFormatter("Subtitle");
	}

	public CursorFormatter getSubtitle2Formatter()
	{
		return new CursorSimpleStringFormatter("Subtitle2");
	}

	/**
	 * Only reached from bindView when tagFormatter is non-null.
	 */
	public int getTagColor(Context context, Cursor cursor)
	{

		return tagFormatter.getTagColorForCurrentItem(context, cursor);
	}

	/**
	 * The image is hidden when the type column is missing, when its value is -1, or when the id
	 * column is missing. For example, ObjectType 3 with an Id column of 12 asks GOImageManager for
	 * the thumbnail of type 3, id 12, together with the PhotoSuffix column value.
	 */
	protected void processImage(Context context, Cursor cursor, GOListViewCell itemView)
	{

		int objectType = -1;
		int columnObjectType = cursor.getColumnIndex(getImageColumnType());
		if (columnObjectType != -1)
		{

			objectType = cursor.getInt(columnObjectType);
		}

		if (objectType != -1)
		{
			int objectId = -1;
			int columnObjectId = cursor.getColumnIndex(getImageColumnId());
			if (columnObjectId != -1)
			{

				objectId = cursor.getInt(columnObjectId);
				GOImageManager.from(context).setThumbnailImage(itemView.getImageView(), objectType, objectId, GCCursor.getString(cursor, "PhotoSuffix"));
			}
			else
			{
				itemView.hideImageView();
			}
		}
		else
		{
			itemView.hideImageView();
		}

	}

	/**
	 * Override together with getImageColumnType to read images from other columns.
	 */
	protected String getImageColumnId()
	{

		return "Id";
	}

	protected String getImageColumnType()
	{

		return "ObjectType";
	}

}
