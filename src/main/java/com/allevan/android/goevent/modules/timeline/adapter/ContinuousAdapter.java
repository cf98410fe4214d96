/*
 * Serves content cells from nested lists and holds the timeline's begin and end dates and times of
 * day. Begin and end instants in milliseconds are built by combining a date with a time of day.
 * Start and duration are read per cell from items that implement Timed.
 */
package com.allevan.android.goevent.modules.timeline.adapter;

import android.content.Context;
import android.view.View;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.modules.timeline.CompoundIndex;
import com.allevan.android.goevent.modules.timeline.ViewDresser;

import java.util.Date;
import java.util.List;

public class ContinuousAdapter extends AbsContentAdapter {

    private Date beginTime;
    private Date endTime;
    private Date beginDate;
    private Date endDate;

    /**
     * One time slot is one hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    public static final long MILLISECONDS_PER_TIME_SLOT = 60 * 60 * 1000;

    public ContinuousAdapter(Context context, int layoutId,
                             ViewDresser.ContentDresser dresser, List<List<Object>> data,
                             Date beginTime, Date endTime, Date beginDate, Date endDate,
                             View.OnClickListener clickListener) {
        super(context, layoutId, dresser, data, clickListener);

        this.beginTime = beginTime;
        this.endTime = endTime;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    @Override
    public Object getItem(CompoundIndex position) {
        // The outer list is chosen by index and the item inside it by innerIndex; either index out
        // of range makes List.get throw.
        return mData.get(position.index).get(position.innerIndex);
    }

    public int getFixedCount() {
        return mData.size();
    }

    public int getInnerItemCount(int index) {
        return mData.get(index).size();
    }

    public interface Timed {
        public long getDuration();

        public long getTimeStart();
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public long getBeginDateTime() {
        return GCDateUtils.datetimeWithDateAndTime(beginDate, beginTime).getTime();
    }

    public long getEndDateTime() {
        return GCDateUtils.datetimeWithDateAndTime(endDate, endTime).getTime();
    }

    public int getNbHoursBeforeCurrentTime(long timeBetweenCurrentTimeAndBeginTime) {
        // Integer division truncates, then 1 is added: 150 minutes (9,000,000 ms) gives 2 + 1 = 3,
        // and any span under one hour gives 1.
        return (int) (timeBetweenCurrentTimeAndBeginTime / MILLISECONDS_PER_TIME_SLOT) + 1;
    }

    public long getDuration(CompoundIndex position) {
        // The item at the position must implement Timed, otherwise this cast throws
        // ClassCastException.
        return ((Timed) getItem(position)).getDuration();
    }

    public long getTimeStart(CompoundIndex position) {
        return ((Timed) getItem(position)).getTimeStart();
    }
}
