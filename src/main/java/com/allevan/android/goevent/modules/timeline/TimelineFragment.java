/*
 * Builds a day's timeline of shows and feeds it to header and content adapters. It queries shows
 * for the date in its arguments, with tag filtering, and groups them into one row header and one
 * list per venue. It then derives hourly column headers and a time range from the shows. getData
 * runs the query once and caches the result. As a side effect, the query also sets the startTime,
 * endTime, firstDate and maxEndDate fields, which getContentAdapter reads. On resume, a posted
 * task scrolls to the current time when it falls inside the adapter's range.
 */
package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.modules.timeline.adapter.AbsContentAdapter;
import com.allevan.android.goevent.modules.timeline.adapter.ContinuousAdapter;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;
import com.ixbetra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A fragment displaying a timeline of the event program
 */
@SuppressWarnings("unused")
public class TimelineFragment extends TimelineViewFragment
{
	protected Date mDate;
	private TimelineData data;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here. If the date key is absent, mDate is null and later
		// date formatting receives null.
		mDate = (Date) getArguments().getSerializable("com.allevan.android.goevent.DATE");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if(mTimeline != null)
		{
			mTimeline.setDayDate(mDate);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(mTimeline != null)
		{
			// Posted rather than run inline, so the scroll happens after pending layout work on
			// the UI thread.
			mTimeline.post(scrollToNowTask);
		}
	}
	
	@Override
	protected TimelineData getData()
	{
        // A null result, which happens when the cursor is null, is not cached, so the next call
        // queries again.
        if(data == null)
        {
            data = getContinuousData();
        }
		return data;
	}

	
	//******************************************************************************************
	// WHATSON
	//******************************************************************************************

	/*
	 * Scroll to now
	 */
	private Runnable scrollToNowTask = new Runnable()
	{
		public void run()
		{
			ContinuousCalendarView mTimeline = (ContinuousCalendarView) TimelineFragment.this.mTimeline;
			ContinuousAdapter adapter = (ContinuousAdapter) mTimeline.getContentView().getLayout().getAdapter();
			Date now = new Date();
			// Only scrolls when now lies between the adapter's begin and end date-times; otherwise
			// the view stays where it is.
			if(now.getTime() >= adapter.getBeginDateTime() && now.getTime() <= adapter.getEndDateTime())
			{
				long beginTime = adapter.getBeginTime().getTime();
				long nowTime = GCDateUtils.getDayMilliseconds(now);
				// A time of day earlier than the first header hour is treated as after midnight
				// and shifted by a day. This matches adjustTimesAfterMidnight: with beginTime
				// 64,800,000 (18:00) and now 3,600,000 (01:00), the position is computed for
				// 90,000,000.
				mTimeline.scrollTo(mTimeline.getTimeLinePosition(nowTime < beginTime ? nowTime + 86400000L : nowTime, beginTime), scrollOffset);
			}
		}
	};
	private int scrollOffset = -1;

	//******************************************************************************************
	// VIEWS CONTENT
	//******************************************************************************************

	protected String getContinuousQuery(Context context)
	{
		// When time_end is NULL, the end is 75 minutes after the start, with DATETIME rolling the
		// date over midnight. ##TAG_FILTER## is replaced later by the tag formatter. The ORDER BY
		// keeps each venue's shows contiguous, which getContinuousData relies on to start a new
		// row only when the venue id changes. Venues with a sort_order come first, because IS NULL
		// sorts false before true.
		final String QUERY_EVENTS = "SELECT ShowsExtended.object_id     AS Id, " +
									"ShowsExtended.object_type   AS ObjectType, " +
									"ShowsExtended.object_title         AS Title, " +
									"ShowsExtended.ref_date      AS RefDate, " +
									
									"Venues._id                  AS VenueId, " +
									"Venues.title                AS VenueTitle, " +
									
									"ShowsExtended.date_start    AS ShowDateStart, " +
									"ShowsExtended.time_start    AS ShowTimeStart, " +
									"CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS ShowDateEnd, " +
									"CASE WHEN ShowsExtended.time_end IS NULL THEN time(ShowsExtended.time_start, '+75 minutes')  ELSE ShowsExtended.time_end  END AS ShowTimeEnd, " +
									
									"ShowsExtended.tags          AS Tags, " +
									"1                           AS TagType " +
									
									"FROM ShowsExtended, Venues " +
									"WHERE ShowsExtended.venue_id = Venues._id " +
									"AND ShowsExtended.ref_date = date('%1$s') " +
									"##TAG_FILTER## " +
									"ORDER BY Venues.sort_order IS NULL ASC, Venues.sort_order ASC, Venues.title COLLATE LOCALIZED ASC, ShowsExtended.date_start, ShowsExtended.time_start, Title COLLATE LOCALIZED ASC";
		// Locale.US keeps the formatting independent of the device locale; %1$s receives the
		// SQLite date string of mDate.
		return String.format(Locale.US, QUERY_EVENTS, GCSQLiteUtils.sqliteDateString(mDate));
	}

    /**
     * These four fields are written only by getContinuousData and its helpers, and are read when
     * building the ContinuousAdapter.
     */
    private Date firstDate;
    private Date maxEndDate;
	private Date startTime;
	private Date endTime;
	
	// Shows starting before the first header hour are moved to the next day
	protected void adjustTimesAfterMidnight(TimelineData continuousData)
	{
		// Reads startTime, so computeHeaderTimesAndTimeRange must have run first. For example,
		// with startTime 64,800,000 (18:00), a show at 1,800,000 (00:30) becomes 88,200,000. The
		// cast holds because getContinuousData puts only TimelineShow objects in the content.
		long startTimestamp = startTime.getTime();

        for(List<Object> row : continuousData.getContent())
        {
            for(Object o : row)
            {
                TimelineShow show = (TimelineShow) o;
                if(show.timeStart < startTimestamp)
                {
                    show.timeStart += 86400000L;
                }
            }
        }
	}

    // startTime is truncated to the hour
    protected void computeHeaderTimesAndTimeRange(List<Object> timeHeaders,
                                                  long minTime,
                                                  long maxTime)
    {
        // Clearing the minute, second and millisecond fields rounds minTime down to the whole hour
        // in the default time zone.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTimeInMillis(minTime);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        startTime = calendar.getTime();

        long startTimestamp = calendar.getTimeInMillis();
        long timestamp = startTimestamp;

        Date timeHeader = new Date();
        // Adds one header per hour while the hour is still before maxTime. For example, a minimum
        // of 18:20 and a maximum of 23:10 give headers for 18, 19, 20, 21, 22 and 23. endTime
        // keeps the unrounded maxTime.
        while(timestamp < maxTime)
        {
            timeHeader.setTime(timestamp);
            timeHeaders.add(new HeaderContent((int)timestamp, GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.HHh, timeHeader)));

            timestamp += 3600000L;
        }
        calendar.setTimeInMillis(timestamp);
        endTime = new Date(maxTime);
    }
	
	@Override
	public HeaderAdapter getColumnAdapter()
	{
		// Column headers are the hourly labels. Calling this, getRowAdapter or getContentAdapter
		// first triggers the query through getData.
		return new HeaderAdapter(
				this.getActivity(),
				R.layout.timeline_column_header,
                new TextViewHeaderDresser(),
				getData().getColumns(),
				null);
	}

	@Override
	public HeaderAdapter getRowAdapter()
	{
		return new HeaderAdapter(
				this.getActivity(),
				R.layout.timeline_row_header,
                new VenueRowHeaderDresser(),
				getData().getRows(),
				null);
	}

	
	@Override
	public AbsContentAdapter getContentAdapter()
	{				
		// Arguments are evaluated left to right, so getData() runs and fills startTime, endTime,
		// firstDate and maxEndDate before those fields are read on the first call.
		return new ContinuousAdapter(this.getActivity(), 
				R.layout.timeline_content_cell,
				new ContinuousContentDresser(),
				getData().getContent(), 
				startTime, endTime, firstDate, maxEndDate,
				null);
	
	}
    
    public static class ContinuousContentDresser implements ViewDresser.ContentDresser
    {
        @Override
        public void dressView(CompoundIndex compoundIndex, Object content, View view, ViewGroup viewGroup)
        {
            // The content must be a TimelineShow and the view a ContinuousContentCell, as inflated
            // from timeline_content_cell.
            TimelineShow timelineShow = (TimelineShow) content;

            ContinuousContentCell contentCell = (ContinuousContentCell) view;
            contentCell.dress(timelineShow);
            contentCell.findViewById(R.id.tag_view).setBackgroundColor(timelineShow.tagColor);
        }

        @Override
        public void afterInflateView(View cell, Object content)
        {
            // Applies the colours that do not depend on a particular show; dressView applies each
            // show's data and tag colour.
            ContinuousContentCell contentCell = (ContinuousContentCell) cell;
            contentCell.init();

            ((TextView) contentCell.findViewById(R.id.title)).setTextColor(GOColorManager.from(cell.getContext()).getColor("timeline_content_title"));
            ((TextView) contentCell.findViewById(R.id.subtitle)).setTextColor(GOColorManager.from(cell.getContext()).getColor("timeline_content_text"));
        }
    }
	//******************************************************************************************
	// DATABASE
	//******************************************************************************************

    public TimelineData getContinuousData()
    {
        Bundle args = getArguments();

        ListTagFormatter tagFormatter;
        // Restricted tag ids take priority. Next come exclude ids, which are paired with the
        // filter ids. Otherwise only the filter ids are used, or null when there are no arguments.
        if(args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))
        {
            tagFormatter = new ListRestrictedTagFormatter(getActivity(),
                    null,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                    1, GOTextManager.StringKey.filterPicker_allText);
        }
        else if(args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))
        {
            tagFormatter = new ListFilteredTagFormatter(getActivity(),
                    null,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                    args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                    1,
                    GOTextManager.StringKey.filterPicker_allText,
                    false);
        }
        else
        {
            tagFormatter = new ListFilteredTagFormatter(getActivity(),
                    null,
                    args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null,
                    1,
                    GOTextManager.StringKey.filterPicker_allText,
                    false);
        }

        // The formatter fills the ##TAG_FILTER## placeholder and is later asked for each row's tag
        // colour.
        String query = GCSQLiteUtils.sqliteRequestsFormat(getContinuousQuery(getActivity()), tagFormatter);

        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getActivity()).getDatabase(), query);
        TimelineData data = null;

        // A null cursor makes this method return null; a cursor with no rows returns empty
        // TimelineData, with no headers and the range fields left unset.
        if (cursor != null)
        {
            data = new TimelineData();

            // Data range computed from events
            long beginTime = Long.MAX_VALUE;
            long endTime = Long.MIN_VALUE;

            long endDate = Long.MIN_VALUE;

            int currentVenueId = -1;
            List<Object> currentColumn = null;
            int venueId;

            Date showDateStart;
            Date showTimeStart;

            Date showDateEnd;
            Date showTimeEnd;

            Date refDate;

            long showStartStamp;
            long showDuration;

            String showTitle;
            String showVenueTitle;
            int showTagColor;

            String showStartTime;

            long todayMillis;

            if (cursor.moveToFirst())
            {
                do
                {
                    refDate = GCCursor.getDate(cursor, "RefDate");
                    // firstDate is taken from the first row only.
                    if(firstDate == null)
                    {
                        firstDate = refDate;
                    }

                    venueId = GCCursor.getInt(cursor, "VenueId");

                    // A venue change opens a new row header and a new show list. A venue whose
                    // shows all lack dates still gets an empty row.
                    if (currentVenueId != venueId)
                    {
                        showVenueTitle = GCCursor.getString(cursor, "VenueTitle");

                        data.addRowHeader(new HeaderContent(currentVenueId, showVenueTitle));

                        currentVenueId = venueId;
                        currentColumn = new ArrayList<Object>();
                        data.addContinuousInnerContent(currentColumn);
                    }

                    showDateStart = GCCursor.getDate(cursor, "ShowDateStart");
                    showTimeStart = GCCursor.getTime(cursor, "ShowTimeStart");

                    showDateEnd = GCCursor.getDate(cursor, "ShowDateEnd");
                    showTimeEnd = GCCursor.getTime(cursor, "ShowTimeEnd");

                    showTitle = GCCursor.getString(cursor, "Title");
                    showTagColor = tagFormatter.getTagColorForCurrentItem(getContext(), cursor);

                    // Rows missing any of the four date or time values add no show and do not
                    // affect the time range.
                    if (showDateStart != null && showTimeStart != null && showDateEnd != null && showTimeEnd != null)
                    {
                        showStartTime = GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.HHmm, showTimeStart);

                        showStartStamp = showTimeStart.getTime();

                        // Equal start and end times fall into the else branch. For example, 23:00
                        // to 01:00 gives 86,400,000 − 82,800,000 + 3,600,000 = 7,200,000, which is
                        // two hours.
                        if (showTimeStart.before(showTimeEnd))
                        { // Classic interval
                            showDuration = showTimeEnd.getTime() - showTimeStart.getTime();
                        }
                        else
                        { // Event passing through midnight
                            showDuration = 86400000L - showTimeStart.getTime() + showTimeEnd.getTime();
                        }

                        // The subtitle is the HHmm start time. timeStart is the unshifted start
                        // stamp, which adjustTimesAfterMidnight may later move by a day.
                        currentColumn.add(new TimelineShow(showTitle, showStartTime, showStartStamp, showDuration, showTagColor));

                        todayMillis = refDate.getTime();
                        // Adding date and time and subtracting the reference date puts begin and
                        // end on one axis counted from the reference day, so an end on the
                        // following day lands beyond a full day's length. The Long.MAX_VALUE and
                        // MIN_VALUE starting values let the first complete show set both bounds.
                        beginTime = Math.min(beginTime, showDateStart.getTime() + showTimeStart.getTime() - todayMillis);
                        endTime = Math.max(endTime, showDateEnd.getTime() + showTimeEnd.getTime() - todayMillis);

                        if(showDateEnd.getTime() > endDate)
                        {
                            endDate = showDateEnd.getTime();
                        }
                    }
                }
                while (cursor.moveToNext());

                this.maxEndDate = new Date(endDate);

                // Headers must be computed first, because they set the startTime that the midnight
                // adjustment compares against.
                computeHeaderTimesAndTimeRange(data.getColumns(), beginTime, endTime);
                adjustTimesAfterMidnight(data);
            }
        }
        return data;
    }

    @Override
    public String getMetricsViewName()
    {
        // Locale.US keeps the metrics path stable across device locales.
        return String.format(Locale.US, "/schedule/timeline/%s", GCSQLiteUtils.sqliteDateString(mDate));
    }
}
