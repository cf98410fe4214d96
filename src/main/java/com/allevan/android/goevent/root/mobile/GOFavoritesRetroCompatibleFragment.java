/*
 * Loads the user's favourite shows into the list with one raw SQL query over the stored favourite
 * show ids, joined with each show's venue. A swipe dismisses a row: the row is hidden in the
 * adapter at once, the favourite is removed through the manager's editor, and refresh() then
 * re-syncs the list.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;

import de.timroes.android.listview.EnhancedListView;

import java.util.Locale;

public class GOFavoritesRetroCompatibleFragment extends GOFavoritesFragment {


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Stays null when the fragment has no activity, so no loader is created in that case.
		GOSQLiteCursorLoader loader = null;
		if (getActivity() != null) {
			// The favourite ids are joined with ", " into the IN list. When time_end is NULL, the
			// end is the start plus 75 minutes: a show starting at 23:00 gets TimeEnd 00:15, and
			// DATETIME carries the overflow so DateEnd becomes the next day. Rows sort by
			// ref_date, then by date_start (falling back to ref_date when it is NULL), then by
			// start time, then by title.
			String query = String.format(
					Locale.US,
					"SELECT "
							+ "ShowsExtended._id AS Id, "
							+ "ShowsExtended.object_type AS ObjectType, "
							+ "ShowsExtended.object_id AS ObjectId, "
							+ "ShowsExtended.ref_date AS ShowDateStart, "
							+ "ShowsExtended.date_start AS DateStart, "
							+ "ShowsExtended.time_start AS TimeStart, "
							+ "CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS DateEnd, "
							+ "CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd, "
							+ "ShowsExtended.object_title AS Title, "
							+ "Venues.title AS Subtitle, "
							+ "ShowsExtended.object_photo_suffix AS PhotoSuffix, "
							+ "ShowsExtended.tags AS Tags, "
							+ "1 AS TagType "
							+ "FROM "
							+ "ShowsExtended, "
							+ "Venues "
							+ "WHERE "
							+ "ShowsExtended._id IN (%1$s) AND "
							+ "ShowsExtended.venue_id = Venues._id "
							+ "ORDER BY "
							+ "ShowDateStart ASC, "
							+ "CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, "
							+ "TimeStart ASC, " + "Title ASC", TextUtils.join(", ",
							GOFavoriteManager.from(getContext()).getShows()));

			loader = new GOSQLiteCursorLoader(getContext(), query, null);
		}
		return loader;
	}

	@Override
	public EnhancedListView.Undoable onDismiss(final EnhancedListView listView,
			final int position) {
		final Cursor cursor = (Cursor) adapter.getItem(position);
		// A position of -1 or getCount() means the cursor is not on a row, so nothing is read or
		// removed.
		if (cursor.getPosition() == -1
				|| cursor.getPosition() == cursor.getCount()) {
			return null;
		}

		// Id and Title are read while the cursor still points at the dismissed row, before the
		// adapter hides it and the list changes.
		int id = GCCursor.getInt(cursor, "Id");
		String title = GCCursor.getString(cursor, "Title");

		// undo is not supported, so null is always returned
		adapter.ignorePositionInAdapter(position);
		adapter.notifyDataSetChanged();

		GOFavoriteManager.Editor editor = GOFavoriteManager.from(getContext()).edit();
		editor.removeShow(title, id);
		editor.commit();

		// resync the list
		refresh();

		return null;
	}

	
}
