package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.modules.timeline.adapter.AbsContentAdapter;
import com.allevan.android.goevent.modules.timeline.adapter.ContinuousAdapter;
import com.allevan.android.goevent.modules.timeline.adapter.HeaderAdapter;
import com.allevan.android.goevent.modules.timeline.layout.AbsContinuousLayout;
import com.ixbetra.R;

import java.util.Date;

/**
 * Continuous timeline view that also shows a vertical line marking the current time.
 * The line is moved periodically while the view is running.
 * 
 */
public class ContinuousCalendarView extends TimelineView {

    private ContinuousAdapter  continuousAdapter;   // linked in setComponents()
    private TimeLineWhatson    timeLineView;

    private long               millisecondsPerPixel;
    /**
     * The no-argument Handler posts to the thread that creates this view.
     */
    private Handler handler = new Handler();

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run schedules the next one, so ticks repeat until onStop removes the callback.
            onTimeLineTick();
            scheduleTick();
        }
    };

    public ContinuousCalendarView(Context context) {
        super(context);
    }

    @Override
    public void setComponents(HeaderAdapter columnAdapter, HeaderAdapter rowAdapter, AbsContentAdapter contentAdapter) {

        // The view is inflated with this as parent for its layout params but not attached here;
        // addHeaderViews adds it.
        timeLineView = (TimeLineWhatson) LayoutInflater.from(getContext()).inflate(R.layout.timeline_whatson, this, false);
        timeLineView.init(mContentView);
        timeLineView.setVisibility(View.INVISIBLE);
        timeLineView.forceLayout();
        timeLineView.requestLayout();
        mScrollManager.addScrollClient(timeLineView);

        super.setComponents(columnAdapter, rowAdapter, contentAdapter);

        // the content layout is only available once the base class
        // has set up its components
        millisecondsPerPixel = ((AbsContinuousLayout) mContentView.getLayout()).getMillisecondPerPixel();
        continuousAdapter = (ContinuousAdapter) mContentView.getLayout().getAdapter();
    }

    @Override
    protected void onCalendarLaidOut() {
        super.onCalendarLaidOut();

        // this code is called once the calendar has been laid out, so the
        // view is valid and the time line can be positioned
        displayVerticalTimeLine();
    }

    /**
     * Update timeline position to match the current time.
     */
    public void displayVerticalTimeLine() {
    	
        // use local variables to make the logic More easily understandable
        Date now = new Date();

        // Outside the adapter's time window the line is hidden and no tick is scheduled, so it
        // stays hidden until this method is called again.
        if (now.getTime() < continuousAdapter.getBeginDateTime() || now.getTime() > continuousAdapter.getEndDateTime()) {
            timeLineView.setVisibility(View.GONE);
        } else {
            long iSchedulesCustomBeginMilliseconds = continuousAdapter.getBeginTime().getTime();

            long iNowMilliseconds = GCDateUtils.getDayMilliseconds(now);

            // This handles a schedule that crosses midnight. Example: begin 20:00 (72,000,000 ms)
            // and now 01:00 (3,600,000 ms) give 90,000,000 ms, which is 5 h after begin.
            if (iNowMilliseconds < iSchedulesCustomBeginMilliseconds) iNowMilliseconds += 24 * 3600 * 1000;

            timeLineView.setVisibility(View.VISIBLE);
            int pixels = getTimeLinePosition(iNowMilliseconds, iSchedulesCustomBeginMilliseconds);
            timeLineView.setTimeLinePosition(pixels, GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.HHmm, now));

            // We use invalidate() instead of layout() as layout will reset the whole view and provoque some lags
            timeLineView.invalidate();

            // Timeline Position updated ! We can now schedule the next tick.
            scheduleTick();
        }
    }

    @Override
    public void scrollTo(int x, int rowIndex) {
        // A rowIndex of -1 keeps the current vertical scroll.
        int y = rowIndex == -1 ? mContentView.getScrollY() : mSizes.getRowPositionBegin(rowIndex);

        // Subtracting half the width centres x horizontally.
        mContentView.smoothScrollTo(x - (mContentView.getMeasuredWidth() / 2), y);
    }

    /**
     * Worked example: 60,000 ms per pixel and 2 h 30 min elapsed (9,000,000 ms) give 150 + 2
     * correction + 1 = 153. millisecondsPerPixel must be non-zero.
     */
    public int getTimeLinePosition(long iNowMilliSeconds, long iSchedulesCustomBeginMilliseconds) {
        int x;

        // Time Difference between the schedule begin (in milliseconds) and NOW (in milliseconds)
        long iDifference = iNowMilliSeconds - iSchedulesCustomBeginMilliseconds;

        // Number of Seconds since the schedule begin
        long iSeconds = iDifference / 1000;

        // Number of Minutes (60 seconds)
        long iMinutes = iSeconds / 60;

        // Number of Hours (60min)
        long iHours = iMinutes / 60;

        // Milliseconds per Pixel of the content layout
        long iMillisecondsPerPixel = millisecondsPerPixel;

        // One pixel of correction per elapsed hour
        long nbPixelCorrection = iHours;

        // Timeslot Indicator Position : IMPRECISE
        x = 1 + (int) ((iDifference / iMillisecondsPerPixel) + nbPixelCorrection);

        return x;
    }

    public void onTimeLineTick() {
        long iSchedulesCustomBeginMilliseconds = continuousAdapter.getBeginTime().getTime();

        // Get current time
        Date now = new Date();

        long iNowMilliseconds = GCDateUtils.getDayMilliseconds(now);

        // Same midnight wrap as in displayVerticalTimeLine.
        if (iNowMilliseconds < iSchedulesCustomBeginMilliseconds) iNowMilliseconds += 24 * 3600 * 1000;

        timeLineView.setTimeLinePosition(getTimeLinePosition(iNowMilliseconds, iSchedulesCustomBeginMilliseconds), GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.HHmm, now));
    }

    @Override
    protected void addHeaderViews() {
        // Children draw in the order they are added, so the time line sits above the column header
        // and below the row header and the now button.
        addColumnView();
        addView(timeLineView);
        addRowView();
        addNowButton();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the repeating tick.
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onResume() {
        // Before the first layout the sizes are not valid, so positioning is skipped.
        if (mLaidOut) {
            displayVerticalTimeLine();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // this code block handles the case where our View is added into the window
        // *after* onLayout() is called. If this happens after onLayout(), onLayout()
        // will not be called again - for instance if the user flips screens
        // top->bottom->top.
        if (mLaidOut) {
            // we might not be laid out else we'll get a NPE at scrollTo()
            displayVerticalTimeLine();
        }
    }

    /**
     * Schedule the next timeline tick to move the timeline.
     */
    private void scheduleTick() {
        // Waiting one pixel's worth of time moves the line about one pixel per tick.
        handler.postDelayed(tickRunnable, millisecondsPerPixel);
    }

}
