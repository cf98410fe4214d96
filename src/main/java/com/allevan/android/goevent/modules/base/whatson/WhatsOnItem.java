/*
 * Plain data holder for one listed event, with its venue, coordinates and distance from the user.
 * It has two comparison helpers that return negative, zero or positive like a Comparator, so lists
 * can be sorted by distance or by start.
 */
package com.allevan.android.goevent.modules.base.whatson;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

public class WhatsOnItem {

    public int      identifier;
    public int      type;
    public String   photoSuffix;
    public String   name;
    public Date     datetimeStart;
    public Date     datetimeEnd;
    public Date     timeStart;
    public Date     timeEnd;
    public boolean  hasTimeEnd;
    public int      tagColor;
    public String   venueName;
    public double   venueLatitude;
    public double   venueLongitude;
	public boolean	areCoordinatesAccurate;
    public int      distanceToUser;
    public String   distanceText;


    public int compareByUserDistance(WhatsOnItem another)
    {
        return new Integer(distanceToUser).compareTo(another.distanceToUser);
    }

    public int compareByDate(WhatsOnItem another)
    {
        // Each item's start is built from both datetimeStart and timeStart through
        // GCDateUtils.datetimeWithDateAndTime, so both fields on both items decide the order.
        Date start1 = GCDateUtils.datetimeWithDateAndTime(datetimeStart, timeStart);
        Date start2 = GCDateUtils.datetimeWithDateAndTime(another.datetimeStart, another.timeStart);

        return start1.compareTo(start2);
    }


}
