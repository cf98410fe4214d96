/*
 * Lists the shows of one selected date, joined with their venues, and reloads the list through
 * loader id 5 whenever the date or the sort order changes. Sorting by hour is always offered, and
 * sorting by venue is added only when the config flag says shows span more than one venue. The
 * query restricts rows to the selected reference date and leaves the tag filter and sort
 * placeholders for GOSQLiteCursorLoader to fill from the tag formatter and the selected sort
 * expression. Date loading starts once the tag formatter has been initialized.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.list.FormatterHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;

import java.util.Date;
import java.util.Locale;

public class ShowsDailyListFragment extends BaseShowsListFragment {


    /**
     * The SQL prefix ends with a comma because the query writes ##SORT_ORDER## directly before the
     * object title tiebreaker. Headers start a new group whenever VenueId changes, and they are
     * labelled from the VenueTitle column.
     */
    private static final GOSortOrderView.GOSortOrderItem venueSortOrder = new GOSortOrderView.GOSortOrderItem(GOTextManager.StringKey.filterTab_button_sortByVenueText, "Venues.sort_order, Venues.title COLLATE LOCALIZED, ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
        new GOSortOrderView.HeaderCheckerProvider() {
            @Override
            public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
                CursorSimpleStringFormatter formatter = new CursorSimpleStringFormatter("VenueTitle");
                return new FormatterHeaderChecker(cursor, "VenueId", formatter);
            }
        });

    /**
     * Passes no header checker, so the rows are not grouped. The smart index is built from
     * ShowDateStart and ShowTimeStart against a new Date() taken on each createSmartIndex call, so
     * "now" is the moment the cursor is indexed.
     */
    private static final GOSortOrderView.GOSortOrderItem timeSortOrder = new GOSortOrderView.GOSortOrderItem(GOTextManager.StringKey.filterTab_button_sortByHourText, "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
        null, new GOSortOrderView.SmartIndexFactory() {
        @Override
        public SmartIndexFinder<?> createSmartIndex(Cursor cursor) {
            return new HourSmartIndexFinder(cursor, "ShowDateStart", "ShowTimeStart", new Date());
        }
    });

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        // The order of this array is the order in which the sort choices are offered, with time
        // first in both cases.
        if (GOConfigManager.from(context).getBoolean("schedule_shows_on_more_than_one_venue")) {
            return new GOSortOrderView.GOSortOrderItem[]{timeSortOrder, venueSortOrder};
        } else {
            return new GOSortOrderView.GOSortOrderItem[]{timeSortOrder};
        }
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View rootView) {
        super.tagFormatterInitialized(tagFormatter, rootView);
        this.initViewsAndLoadDates(rootView, (AbstractScheduleTagFormatter) tagFormatter);
    }

    @Override
    public void onDateSelected(Date date, int position) {
        super.onDateSelected(date, position);
        // Restarting, rather than initializing, discards the old cursor so that onCreateLoader
        // rebuilds the query with the newly set mSelectedDate.
        getLoaderManager().restartLoader(5, null, this);
    }

    @Override
    public void onMonthDateSelected(Date date, int position) {
        super.onMonthDateSelected(date, position);
        getLoaderManager().restartLoader(5, null, this);
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        super.onSelectSortOrder(sortOrder);
        // The adapter is cleared before reloading. The query is restarted only when a date exists,
        // because onCreateLoader formats mSelectedDate into the date restriction.
        mAdapter = null;
        if (mSelectedDate != null) {
            getLoaderManager().restartLoader(5, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Without an attached activity, no loader is created and null is returned.
        if (getActivity() != null) {

            // Generate date restriction SQL
            String sqlDateRestriction = String.format("AND ShowsExtended.ref_date = date('%1$s')", GCSQLiteUtils.sqliteDateString(mSelectedDate));
            // Only %1$s is substituted here. ##TAG_FILTER## and ##SORT_ORDER## stay as literal
            // text for the loader to replace, and the object title always ends the ORDER BY as a
            // final tiebreaker.
            String query = String.format(Locale.US,
                "SELECT"
                    + " ShowsExtended._id               AS Id,"
                    + " ShowsExtended.object_type       AS ObjectType,"
                    + " ShowsExtended.object_id         AS ObjectId,"
                    + " ShowsExtended.object_title             AS Title,"
                    + " ShowsExtended.object_photo_suffix AS PhotoSuffix,"
                    + " Venues._id                      AS VenueId,"
                    + " Venues.title                    AS VenueTitle,"
                    + " ShowsExtended.date_start        AS ShowDateStart,"
                    + " ShowsExtended.time_start        AS ShowTimeStart,"
                    + " ShowsExtended.date_end          AS ShowDateEnd,"
                    + " ShowsExtended.time_end          AS ShowTimeEnd,"
                    + " ShowsExtended.ref_date          AS RefDate,"
                    + " ShowsExtended.tags              AS Tags"
                    + " FROM Venues, ShowsExtended"
                    + " WHERE ShowsExtended.venue_id = Venues._id %1$s"
                    + " ##TAG_FILTER##"
                    + " ORDER BY ##SORT_ORDER## ShowsExtended.object_title COLLATE LOCALIZED ASC",
                sqlDateRestriction);
            // Hands over the tag formatter and the selected order's SQL expression, which fill the
            // two placeholders in the query.
            loader = new GOSQLiteCursorLoader(getContext(), query, getTagFormatter(), true, getSelectedSortOrder().mSqlSortExpression, null);

        }
        return loader;
    }

}
