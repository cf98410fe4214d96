/*
 * Lists all shows grouped by day and keeps a date picker and the list in step in both directions.
 * Once the tag formatter is ready, it may first load the venues that can hold shows into a venue
 * filter. It then loads shows joined to their venues, limited by the selected venue and tag. Each
 * load builds dayPositions, which maps every picker date to the list position of its first show,
 * and disables dates that have none. Picking a date scrolls the list through that map, and scroll
 * callbacks map the top row back to a date; three flags keep the two directions from overriding
 * each other.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.list.DayHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.VenueFilterItem;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShowsFullListFragment extends BaseShowsListFragment implements AbsListView.OnScrollListener {


    /**
     * The only sort order offered. Its SQL expression ends with a comma because onCreateLoader
     * places it before its own object_title term in ORDER BY, so the title breaks ties last.
     */
    private static final GOSortOrderView.GOSortOrderItem daySortOrder = new GOSortOrderView.GOSortOrderItem(GOTextManager.StringKey.filterTab_button_sortByHourText, "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
        new GOSortOrderView.HeaderCheckerProvider() {
            @Override
            public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
                // Day headers are grouped on the RefDate column; computeDayPositions reuses this
                // same checker, so picker dates match the headers.
                return new DayHeaderChecker(cursor, "RefDate", GCDateUtils.DateFormat.EEEdMMMM);
            }
        }, new GOSortOrderView.SmartIndexFactory() {
        @Override
        public SmartIndexFinder<?> createSmartIndex(Cursor cursor) {
            // The reference time is taken on each createSmartIndex call, not once when the class
            // loads.
            return new HourSmartIndexFinder(cursor, "ShowDateStart", "ShowTimeStart", new Date());
        }
    });

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        return new GOSortOrderView.GOSortOrderItem[]{daySortOrder};
    }

    /**
     * Indexed like mDates. Each entry is the list position of that date's first show, or -1 when
     * the date has none; rebuilt on every load.
     */
    private List<Integer> dayPositions;
    /**
     * Indexes into mDates of dates without shows; passed to mDatePicker.disableDates and used by
     * setItems to detect that the selected date emptied out.
     */
    private List<Integer> unavailableDateIndexes;

    /**
     * Set after a filter result. It makes setItems re-pick the selected date and stops onScroll
     * from auto-selecting while a picker date is set.
     */
    private boolean needsDateRefresh = false;
    /**
     * True from a programmatic jump to a date until the list goes idle or onScroll next runs
     * without a user scroll, so that jump does not re-select a date.
     */
    private Boolean isScrollingToDate = false;
    /**
     * True only during touch scrolling or flinging, as reported by onScrollStateChanged.
     */
    private Boolean isUserScrolling = false;
    private LinearLayout filterBar;
    /**
     * Venue used to restrict the shows query; null means all venues. Saved and restored with the
     * instance state.
     */
    private GOFilterPickerItem selectedVenue;
    private FrameLayout categoryFilterView;
    private FrameLayout venueFilterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        filterBar = (LinearLayout) rootView.findViewById(R.id.schedule_filter_bar);
        categoryFilterView = (FrameLayout) rootView.findViewById(R.id.schedule_category_filter);
        venueFilterView = (FrameLayout) rootView.findViewById(R.id.schedule_venue_filter);
        // Restores the venue chosen before recreation, so the shows query stays restricted the
        // same way.
        if (savedInstanceState != null) {
            selectedVenue = (GOFilterPickerItem) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE");
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE", selectedVenue);
    }

    @Override
    public void tagFormatterInitialized(final ListTagFormatter tagFormatter, final View rootView) {
        super.tagFormatterInitialized(tagFormatter, rootView);
        // The venue query runs only when venues can differ between shows and the state is not
        // being restored; otherwise filters already reflect the earlier setup.
        if (GOConfigManager.from(getContext()).getBoolean("schedule_shows_on_more_than_one_venue") && !restoredState) {
            getLoaderManager().restartLoader(4, null, new LoaderManager.LoaderCallbacks() {
                @Override
                public Loader onCreateLoader(int id, Bundle args) {
                    // Only venues that can hold shows
                    String venueRefinement = String.format("WHERE %s", "Venues.can_associate_shows = 1");
                    // %3$s takes the empty third argument. The WHERE clause is passed separately
                    // as venueRefinement, and the title/subtitle ordering as the sort string.
                    // DetailViewType is 0 when any link, description or photo exists, else 1.
                    return new GOSQLiteCursorLoader(getContext(),
                        String.format(Locale.US,
                            "SELECT"
                                + " Venues._id                 AS Id,"
                                + " Venues.title             AS Title,"
                                + " Venues.subtitle         AS Subtitle,"
                                + " Venues.photo_suffix AS PhotoSuffix,"
                                + " Venues.gps_latitude     AS Latitude,"
                                + " Venues.gps_longitude    AS Longitude,"
                                + " (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects,"
                                + " 0    AS VenueDistance,"
                                + " Venues.tags AS Tags,"
                                + " CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL"
                                + " OR Venues.description IS NOT NULL OR Venues.photo_suffix"
                                + " IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType"
                                + " FROM Venues %3$s"
                                + " ##TAG_FILTER##"
                                + " ORDER BY ##SORT_ORDER##",
                            0.0f, 0.0f, ""),
                        "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC", venueRefinement, null);
                }

                @Override
                public void onLoadFinished(Loader loader, Object data) {
                    populateVenueFilters(loader, (Cursor) data);
                }

                @Override
                public void onLoaderReset(Loader loader) {
                }

                // Only Id and Title are read from each row; the other selected columns are ignored
                // here.
                public void populateVenueFilters(Loader<Cursor> loader, Cursor data) {
                    List<GOFilterPickerItem> venuesItems = new ArrayList<>();
                    if (data != null) {
                        while (data.moveToNext()) {
                            int id = GCCursor.getInt(data, "Id");
                            String title = GCCursor.getString(data, "Title");
                            venuesItems.add(new VenueFilterItem(id, title));
                        }
                    }
                    // With two or more venues, a null entry is inserted first as the choice for no
                    // venue, and the list is appended to filters. updateFilterBar and
                    // onTagFilterResult treat index 1 as the venue list.
                    if (venuesItems.size() > 1) {
                        venuesItems.add(0, null);
                        // onTagFilterResult recognizes the venue list by comparing its title with
                        // this same venuesNotSelectedText string.
                        GOFilterList venueFilterList = new GOFilterList(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.filterPicker_venuesNotSelectedText),
                            GOTextManager.from(getContext()).getString(GOTextManager.StringKey.filterPicker_venueTitle), venuesItems);
                        venueFilterList.setDisplayItemColor(false);
                        // Keeps the restored or earlier venue shown as current instead of the
                        // empty choice.
                        if (selectedVenue != null) {
                            venueFilterList.setCurrentItem(selectedVenue);
                        }
                        filters.add(venueFilterList);
                    } else if (venuesItems.size() == 1) {
                        // With exactly one venue no picker is added, but that venue becomes the
                        // restriction. With none, selectedVenue is left unchanged.
                        selectedVenue = venuesItems.get(0);
                    }
                    if (filters.size() > 1) {
                        updateFilterBar();
                    }
                    // Called only after the venue results arrive, so whatever it starts runs with
                    // selectedVenue already settled.
                    initViewsAndLoadDates(rootView, (AbstractScheduleTagFormatter) tagFormatter);

                }
            });
        } else {
            // Same follow-up as the loader path, with no venue query; filters and selectedVenue
            // keep what the base class and saved state provided.
            if (filters.size() > 1) {
                updateFilterBar();
            }
            initViewsAndLoadDates(rootView, (AbstractScheduleTagFormatter) tagFormatter);
        }
    }

    /**
     * Requires filters to hold at least two lists: index 0 is the category filter and index 1 the
     * venue filter.
     */
    private void updateFilterBar() {
        filterBar.setVisibility(View.VISIBLE);
        TextView filterCategoryTextView = ((TextView) categoryFilterView.getChildAt(0));
        TextView filterVenueTextView = ((TextView) venueFilterView.getChildAt(0));
        // Pixel size divided by density gives the dp value, and setTextSize(float) reads it as sp.
        // For example, 32 px at density 2.0 gives 16.
        float textSize = getResources().getDimension(R.dimen.text_reading) / getResources().getDisplayMetrics().density;
        filterCategoryTextView.setTextSize(textSize);
        filterVenueTextView.setTextSize(textSize);
        // Each button shows its list's current item, or the list title when nothing is picked.
        filterCategoryTextView.setText((filters.get(0).getCurrentItem() != null) ? filters.get(0).getCurrentItem().getText() : filters.get(0).getTitle());
        filterVenueTextView.setText((filters.get(1).getCurrentItem() != null) ? filters.get(1).getCurrentItem().getText() : filters.get(1).getTitle());
        filterCategoryTextView.setTextColor(GOColorManager.from(getContext()).getColorStateList("barcontainer_text"));
        filterVenueTextView.setTextColor(GOColorManager.from(getContext()).getColorStateList("barcontainer_text"));
        categoryFilterView.setBackgroundDrawable(GOColorManager.from(getContext()).getStateListColorDrawable("barcontainer_background", "barcontainer_background_pressed"));
        venueFilterView.setBackgroundDrawable(GOColorManager.from(getContext()).getStateListColorDrawable("barcontainer_background", "barcontainer_background_pressed"));
        filterCategoryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, GOImageManager.from(getContext()).getDesignColoredDrawable("filterpicker_button_righticon", "barcontainer_text", "barcontainer_text", "barcontainer_text"), null);
        filterVenueTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, GOImageManager.from(getContext()).getDesignColoredDrawable("filterpicker_button_righticon", "barcontainer_text", "barcontainer_text", "barcontainer_text"), null);
        // The listeners read filters at click time, so lists replaced by onTagFilterResult are the
        // ones reopened.
        categoryFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(filters.get(0));
            }
        });
        venueFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(filters.get(1));
            }
        });
    }

    /**
     * position indexes mDates and dayPositions alike. Dates mapped to -1 are disabled in the
     * picker by onLoadFinished.
     */
    @Override
    public void onDateSelected(Date date, int position) {
        super.onDateSelected(date, position);
        int dayPosition = dayPositions.get(position);
        // Set before scrolling so the resulting onScroll calls do not select a different date from
        // the top row.
        isScrollingToDate = true;
        mListView.setSelectionFromTop(dayPosition, 0);
        mDatePicker.scrollToPosition(position);
    }

    /**
     * Same list jump as onDateSelected, without scrolling the date picker.
     */
    @Override
    public void onMonthDateSelected(Date date, int position) {
        super.onMonthDateSelected(date, position);
        int dayPosition = dayPositions.get(position);
        isScrollingToDate = true;
        mListView.setSelectionFromTop(dayPosition, 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null when the fragment has no activity, so no load is created.
        GOSQLiteCursorLoader loader = null;
        if (getActivity() != null) {
            // With a venue selected, an extra AND restricts the join; otherwise %1$s receives an
            // empty string.
            String sqlVenueRestriction = selectedVenue != null ? String.format(Locale.US, "AND Venues._id = %1$d", selectedVenue.getId()) : "";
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
                sqlVenueRestriction);
            // The selected sort order's SQL is what fills ##SORT_ORDER##, including its trailing
            // comma.
            loader = new GOSQLiteCursorLoader(getContext(), query, getTagFormatter(), true, getSelectedSortOrder().mSqlSortExpression, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Skipped when the view is gone or the cursor is already closed. A null cursor gives empty
        // maps, and no date is disabled.
        if (getView() != null && (cursor == null || !cursor.isClosed())) {
            computeDayPositions(cursor);
            mDatePicker.disableDates(unavailableDateIndexes);
        }
        // Runs after the maps are rebuilt, so the base class handles the cursor with dayPositions
        // matching it.
        super.onLoadFinished(loader, cursor);
    }

    @Override
    protected void setItems(View view, Object items, ListAdapter adapter, SmartIndexFinder<?> smartIndexFinder, boolean shouldFadeInFullScreenEmpty) {
        // After a filter change, the smart index finder is dropped so the list is positioned from
        // the picker's date instead.
        if (needsDateRefresh) {
            super.setItems(view, items, adapter, null, shouldFadeInFullScreenEmpty);
            // The selected date has no shows left: move to the nearest date that has some
            if (mDatePicker.getSelectedDate() != null && unavailableDateIndexes.contains(mDatePicker.getSelectedDatePosition())) {
                // Finds the nearest date that still has shows, on each side of the selected one.
                int previousPosition = -1;
                int futurePosition = -1;
                // previousPosition ends as the last available index at or before the selection,
                // and futurePosition as the first one after it.
                for (int i = 0; i < dayPositions.size(); i++) {
                    if (dayPositions.get(i) != -1) {
                        if (i <= mDatePicker.getSelectedDatePosition()) {
                            previousPosition = i;
                        } else {
                            futurePosition = i;
                            break;
                        }
                    }
                }
                Long previousDifference = null, futureDifference = null;
                if (previousPosition != -1) {
                    DateInfo date = mDatePicker.getDateAtPostion(previousPosition);
                    previousDifference = mDatePicker.getSelectedDate().getTime() - date.date.getTime();
                }
                if (futurePosition != -1) {
                    DateInfo date = mDatePicker.getDateAtPostion(futurePosition);
                    futureDifference = date.date.getTime() - mDatePicker.getSelectedDate().getTime();
                }
                // The closer date wins, and a tie goes to the earlier one. For example, with day 5
                // selected and only days 3 and 6 available, the differences are 2 and 1 days, so
                // day 6 is picked.
                if (previousDifference != null && futureDifference != null) {
                    if (futureDifference < previousDifference) {
                        mDatePicker.selectDateCell(futurePosition);
                    } else {
                        mDatePicker.selectDateCell(previousPosition);
                    }
                } else if (previousDifference != null) {
                    mDatePicker.selectDateCell(previousPosition);
                } else if (futureDifference != null) {
                    mDatePicker.selectDateCell(futurePosition);
                }
            }
            // Moves the list to the first show of the now-selected date and records it as
            // mSelectedDate.
            if (mDatePicker.getSelectedDatePosition() != -1) {
                mListView.setSelection(dayPositions.get(mDatePicker.getSelectedDatePosition()));
                mSelectedDate = mDatePicker.getSelectedDate();
            }
        } else {
            super.setItems(view, items, adapter, smartIndexFinder, shouldFadeInFullScreenEmpty);

        }
    }

    @Override
    public void onTagFilterResult(int requestCode, int resultCode, Intent data) {
        if (data != null && requestCode == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR && data != null) {
            GOFilterList list = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
            GOFilterPickerItem item = list.getCurrentItem();
            // With one filter, filterPickerTextView stands in for the two-button bar.
            Boolean isSingleFilter = filters.size() == 1;
            String text = (item != null) ? item.getText() : list.getTitle();
            if (isSingleFilter) {
                filterPickerTextView.setText(text);
                filters.set(0, list);
            }
            // Tells the venue list from the category list by its title string, the one set when
            // the venue list was built.
            if (list.getTitle().equals(GOTextManager.from(getContext()).getString(GOTextManager.StringKey.filterPicker_venuesNotSelectedText))) {
                if (!isSingleFilter) {
                    ((TextView) venueFilterView.getChildAt(0)).setText(text);
                    filters.set(1, list);
                }
                // A null item, the first entry, clears the venue restriction for the next query.
                selectedVenue = item;
            } else {
                if (!isSingleFilter) {
                    filters.set(0, list);
                    ((TextView) categoryFilterView.getChildAt(0)).setText(text);
                }
                // Category choice: the formatter's current tag drives ##TAG_FILTER##, and
                // selectedTag mirrors it.
                getTagFormatter().setCurrentTag((GOTagManager.Tag) list.getCurrentItem());
                selectedTag = (GOTagManager.Tag) list.getCurrentItem();
            }
            // Flags the reload started next so setItems re-picks a valid date afterwards.
            needsDateRefresh = true;
            onSelectTagFilter();
        }
    }

    // For each picker date: list position of its first show, or -1 when it has none
    private void computeDayPositions(Cursor cursor) {
        // Both maps start empty, so a null cursor leaves every date unmapped and nothing disabled.
        dayPositions = new ArrayList<>();
        unavailableDateIndexes = new ArrayList<>();
        if (cursor != null) {
            // moveToFirst then moveToPrevious parks the cursor before row 0, so the first
            // moveToNext reads row 0. This reset repeats after each date, so every date scans from
            // the top.
            cursor.moveToFirst();
            cursor.moveToPrevious();
            Boolean lastItemMatched = false;
            DayHeaderChecker dayFormatterChecker = (DayHeaderChecker) getSortOrders(getContext())[0].getHeaderChecker(cursor);
            for (DateInfo dateInfo : mDates) {
                while (cursor.moveToNext()) {
                    if (dayFormatterChecker.areValuesEquals(dateInfo.date, dayFormatterChecker.getValue(cursor))) {
                        // Stores the row index plus one, the value that onScroll compares with
                        // list positions. A first match at row 0 stores 1.
                        dayPositions.add(cursor.getPosition() + 1);
                        lastItemMatched = true;
                        break;
                    }
                }
                if (!lastItemMatched) {
                    // indexOf returns the first equal entry in mDates.
                    unavailableDateIndexes.add(mDates.indexOf(dateInfo));
                    dayPositions.add(-1);
                }
                lastItemMatched = false;
                cursor.moveToFirst();
                cursor.moveToPrevious();
            }
        }
    }

    @Override
    protected void onAdapterSet() {
        // The scroll listener is attached only once an adapter is set, so onScroll never runs
        // against an empty list setup.
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolls and flings count as user scrolling; idle and other states do not.
        isUserScrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING;
        // Reaching idle ends a programmatic jump started by onDateSelected or onMonthDateSelected.
        if (isScrollingToDate && scrollState == SCROLL_STATE_IDLE)
            isScrollingToDate = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // -1 unless some date's first show sits exactly at the top of the visible list.
        int firstVisibleDay = dayPositions.indexOf(firstVisibleItem);
        boolean needsSelectedDateRefresh = needsDateRefresh && mDatePicker.getSelectedDate() != null;
        // While the user scrolls, the date changes only when a day's first show reaches the top,
        // so mid-day rows keep the current date.
        if (dayPositions != null && isUserScrolling) {
            if (firstVisibleDay != -1) {
                mDatePicker.selectDateCell(firstVisibleDay);
                mSelectedDate = mDatePicker.getDateAtPostion(firstVisibleDay).date;
            }
        } else if (visibleItemCount != 0) {
            // Skipped during a programmatic jump and while a filter refresh owns the selection.
            if (!isScrollingToDate && !needsSelectedDateRefresh) {
                if (firstVisibleDay == -1) {
                    // Walks back to the last date starting at or before the row below the top. For
                    // example, with dayPositions [1, -1, 8, 15] and firstVisibleItem 10, 15 > 11
                    // fails and 8 ≤ 11 passes, so date index 2 is chosen.
                    for (int i = dayPositions.size() - 1; i >= 0; i--) {
                        int dayPosition = dayPositions.get(i);
                        if (dayPosition <= firstVisibleItem + 1 && dayPosition != -1) {
                            mDatePicker.selectDateCell(i);
                            mSelectedDate = mDatePicker.getDateAtPostion(i).date;
                            break;
                        }
                    }
                } else {
                    mDatePicker.selectDateCell(firstVisibleDay);
                    mSelectedDate = mDatePicker.getDateAtPostion(firstVisibleDay).date;

                }
            }
            // Clearing the flag here means a jump suppresses only this one non-user callback with
            // visible items, besides the idle reset.
            isScrollingToDate = false;
        }

    }
}
