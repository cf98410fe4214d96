package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * URIs naming the schedule's shows and performances, e.g. as data of the reminder alarms that AlertReceiver
 * matches. No provider serves them: the schedule database is read directly (GOSQLiteProvider).
 */
public class ScheduleContract {

    private static final Uri BASE_CONTENT_URI = Uri.parse("content://com.ixbetra.schedule");

    public static class Shows {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("shows").build();
    }

    public static class Performances {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("performances").build();
    }
}
