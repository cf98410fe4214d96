/*
 * Builds the same WhatsOnItem list as WhatsOnAsyncTask from a show cursor. When the user position
 * is flagged accurate, it also computes each venue's distance to the user and a localized distance
 * label, and orders the items by distance. The user coordinates and the accuracy flag are fixed at
 * construction and read for every row. Items are sorted first by compareByDate and then, only if
 * distances were computed, by a stable distance sort, so date order survives among items the
 * distance comparison treats as equal.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.AbstractCursorAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WhatsOnGeolocAsyncTask extends AbstractCursorAsyncTask {
    
    
    
    // ------------------------------------------------------------------------
    // MEMBERS
    
    // MANDATORY
    private ListTagFormatter    tagFormatter;
    /**
     * When false, userLatitude and userLongitude are ignored: no distance is computed and the
     * second sort is skipped.
     */
    private boolean     accurateUserCoordinates;
    private double      userLatitude;
    private double      userLongitude;
    
    
    
    // ------------------------------------------------------------------------
    // CLASS
    
    public WhatsOnGeolocAsyncTask(
            final Context context,
            ListTagFormatter tagFormatter,
            boolean accurateUserCoordinates,
            double userLatitude,
            double userLongitude,
            final AbstractCursorAsyncTask.OnCompleteListener listener
    ) {
        super(context, listener);
        this.accurateUserCoordinates = accurateUserCoordinates;
        this.userLatitude = userLatitude;
        this.userLongitude = userLongitude;
        this.tagFormatter = tagFormatter;
    }

    
    // ------------------------------------------------------------------------
    // TOOLS
    
    @Override
    protected List<WhatsOnItem> doPrepareItems(final Context context, final Cursor cursor) {
        // Local
        List<WhatsOnItem> items = null;
        // Reused for every row as the output array of Location.distanceBetween, which writes the
        // distance in meters to index 0 and, since there is room, the initial bearing to index 1.
        final float[] distance = new float[2];
        final GOTextManager textManager = GOTextManager.from(context);
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Initialize the list.
                if (items == null) {
                    items = new ArrayList<WhatsOnItem>();
                }

                // Create item
                final WhatsOnItem item = new WhatsOnItem();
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

                // Photo
                item.photoSuffix = GCCursor.getString(cursor, "PhotoSuffix");

                // Venue information
                item.venueName = GCCursor.getString(cursor, "VenueTitle");

                // Time end
                item.hasTimeEnd = (GCCursor.getInt(cursor, "ShowHasTimeEnd") == 1);

                // Tag color
                item.tagColor = tagFormatter.getTagColorForCurrentItem(context, cursor);

                // Coordinates
                final boolean gpsValid = !(GCCursor.isNull(cursor, "Latitude") || GCCursor.isNull(cursor, "Longitude"));
                item.areCoordinatesAccurate = gpsValid;
                if (gpsValid) {

                    // Venue coordinates.
                    item.venueLatitude = GCCursor.getDouble(cursor, "Latitude");
                    item.venueLongitude = GCCursor.getDouble(cursor, "Longitude");

                    // Distance is computed only when both the venue coordinates and the user
                    // coordinates are usable; otherwise distanceToUser and distanceText keep their
                    // defaults.
                    if (accurateUserCoordinates) {

                        // Venue distance and text.
                        Location.distanceBetween(userLatitude, userLongitude, item.venueLatitude, item.venueLongitude, distance);
                        // Truncated to whole meters, so 1000.9 m becomes 1000.
                        item.distanceToUser = (int) distance[0];

                        // Above 50000 m the far text is used. From 1001 to 50000 m the distance is
                        // shown in kilometers as a float, for example 2350 m as 2.35 and exactly
                        // 50000 m as 50.0. At 1000 m or less it is shown in meters, so exactly
                        // 1000 m still appears in meters.
                        if (item.distanceToUser > 50000) {

                            // Farther than 50 km.
                            item.distanceText = textManager.getString(GOTextManager.StringKey.location_distance_far);

                        } else if (item.distanceToUser > 1000) {

                            // Distance in kilometers.
                            item.distanceText = String.format(Locale.US, textManager.getString(GOTextManager.StringKey.location_distance_medium_format), item.distanceToUser / 1000f);

                        } else {

                            // Distance in meters.
                            item.distanceText = String.format(Locale.US, textManager.getString(GOTextManager.StringKey.location_distance_near_format), item.distanceToUser);
                        }
                    }
                }
            }
            
            // The cursor is closed once all rows are read, so the caller must not use it again.
            cursor.close();
        }
        // Sort
        if (items != null) {
            Collections.sort(items, new Comparator<Object>() {
                public int compare(Object lhs, Object rhs) {
                    return compareItemsByDate((WhatsOnItem) lhs, (WhatsOnItem) rhs);
                }
                public int compareItemsByDate(WhatsOnItem lhs, WhatsOnItem rhs) {
                    return lhs.compareByDate(rhs);
                }
            });

            // Sort by distance.
            if (accurateUserCoordinates) {
                // Collections.sort is stable, so this second pass keeps the date order from the
                // first pass among items the distance comparator treats as equal.
                Collections.sort(items, new Comparator<Object>() {
                    public int compare(final Object lhs, final Object rhs) {
                        return compareItemsByUserDistance((WhatsOnItem) lhs, (WhatsOnItem) rhs);
                    }

                    public int compareItemsByUserDistance(final WhatsOnItem lhs, final WhatsOnItem rhs) {
                        // Items with venue coordinates always come before items without them. Only
                        // two items that both have coordinates, or both lack them, reach
                        // compareByUserDistance.
                        if (lhs.areCoordinatesAccurate != rhs.areCoordinatesAccurate) {
                            return lhs.areCoordinatesAccurate ? -1 : 1;
                        }
                        return lhs.compareByUserDistance(rhs);
                    }
                });
            }
        }
        
        // Return
        return items;
    }
}
