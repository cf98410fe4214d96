/*
 * Holds one show for a continuous timeline cell: title, subtitle, tag colour, and start and
 * duration in milliseconds. The fields are public and mutable, so TimelineFragment shifts
 * timeStart by a day in place after reading the query results.
 */
package com.allevan.android.goevent.modules.timeline;

import com.allevan.android.goevent.modules.timeline.adapter.ContinuousAdapter;

public class TimelineShow implements ContinuousAdapter.Timed
{
	public int tagColor;

    public String title;
    public String subtitle;

    public long timeStart;
    public long duration;

    public TimelineShow(String title, String subtitle, long timeStart, long duration, int tagColor)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.timeStart = timeStart;
        this.duration = duration;
        this.tagColor = tagColor;
    }

    @Override
    public long getDuration()
    {
        return duration;
    }

    @Override
    public long getTimeStart()
    {
        return timeStart;
    }
}
