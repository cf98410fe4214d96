/*
 * Turns a cursor of show rows into a list of WhatsOnItem objects by overriding the doPrepareItems
 * hook of AbstractCursorAsyncTask, then sorts that list with WhatsOnItem.compareByDate. Each row
 * is read by column alias, so the cursor must come from a query that exposes every alias read
 * here, such as loader 270's query in WhatsOnFragment. The listener passed to the constructor goes
 * to the superclass, and WhatsOnFragment.onComplete uses it to receive the list.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.AbstractCursorAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhatsOnAsyncTask extends AbstractCursorAsyncTask {
    
    
    
    // ------------------------------------------------------------------------
    // MEMBERS
    
    // MANDATORY
    private ListTagFormatter    tagFormatter;
    
    
    
    // ------------------------------------------------------------------------
    // CLASS
    
    public WhatsOnAsyncTask(final Context context, ListTagFormatter tagFormatter, final AbstractCursorAsyncTask.OnCompleteListener listener) {
        super(context, listener);
        // Must be non-null, because doPrepareItems calls it on every row without a check.
        this.tagFormatter = tagFormatter;
    }
    
    
    // ------------------------------------------------------------------------
    // TOOLS
    
    @Override
    protected List<WhatsOnItem> doPrepareItems(final Context context, final Cursor cursor) {
        // Local
        List<WhatsOnItem> items = null;
        
        // Returns null, not an empty list, when the cursor is null or has no rows.
        // WhatsOnFragment.onComplete treats both cases alike and falls back to the next-show
        // query.
        if (cursor != null) {
            // Reading starts at the cursor's current position; a freshly loaded cursor sits before
            // the first row, so every row becomes one item. The tag formatter is given the cursor
            // while it is on the row, so the colour belongs to that row.
            while (cursor.moveToNext()) {
                // Initialize the list
                if (items == null)
                    items = new ArrayList<WhatsOnItem>();
                
                // Create item
                WhatsOnItem item = new WhatsOnItem();
                items.add(item);
                
                // Full date/time information
                item.datetimeStart = GCCursor.getDatetime(cursor, "ShowDateTimeStart");
                item.timeStart = GCCursor.getTime(cursor, "ShowTimeStart");
                item.datetimeEnd = GCCursor.getDatetime(cursor, "ShowDateTimeEnd");
                item.timeEnd = GCCursor.getTime(cursor, "ShowTimeEnd");

                // Object information
                item.identifier = GCCursor.getInt(cursor, "ObjectId");
                item.type = GCCursor.getInt(cursor, "ObjectType");
                item.name = GCCursor.getString(cursor, "Title");
                item.venueName = GCCursor.getString(cursor, "VenueTitle");

                // Photo
                item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");
                
                // Time end
                item.hasTimeEnd = (GCCursor.getInt(cursor, "ShowHasTimeEnd") == 1);

                // Tag color
                item.tagColor = tagFormatter.getTagColorForCurrentItem(context, cursor);

                // Coordinates
                item.areCoordinatesAccurate = !(GCCursor.isNull(cursor, "Latitude") || GCCursor.isNull(cursor, "Longitude"));
                // Latitude and longitude are read only when both are non-null; otherwise the venue
                // coordinates keep their defaults and areCoordinatesAccurate stays false.
                if (item.areCoordinatesAccurate) {
                    item.venueLatitude = GCCursor.getDouble(cursor, "Latitude");
                    item.venueLongitude = GCCursor.getDouble(cursor, "Longitude");
                }
            }
            
            // The cursor is closed here after the loop, so whoever handed it to this task must not
            // use it afterwards.
            cursor.close();
        }
        // Sort
        if (items != null)
            Collections.sort(items, new Comparator<Object>() {
                // Sorting runs only on a non-null list. Collections.sort is stable, so items that
                // compareByDate treats as equal keep the query's date_start, time_start order.
                public int compare(Object lhs, Object rhs) {
                    return compareItemsByDate((WhatsOnItem) lhs, (WhatsOnItem) rhs);
                }
                public int compareItemsByDate(WhatsOnItem lhs, WhatsOnItem rhs) {
                    return lhs.compareByDate(rhs); 
                }
            });
        
        // Return
        return items;
    }
}
