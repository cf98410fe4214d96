/*
 * Turns an alert broadcast into a reminder notification, but only when the alert manager reports
 * alerts as enabled. The numeric id comes from the last path segment of the intent's data URI. It
 * is wrapped in a reminder payload with a random string and passed to the notification manager. A
 * broadcast without data is dropped.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.ReminderNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.ReminderNotificationPayload;

import java.util.UUID;

public class AlertReceiver extends BroadcastReceiver {

    private static final UriMatcher URI_MATCHER;
    private static final long[] VIBRATION_PATTERN = new long[] {0, 600, 400, 600, 400, 600, 400, 600};

    @Override
    public void onReceive(Context context, Intent intent) {
        GOAlertManager alertManager = GOAlertManager.from(context);
        if (alertManager.areAlertsEnabled()) {
            Uri uri = intent.getData();
            if (uri != null) {
                int id = (int) ContentUris.parseId(uri);
                // The first payload argument is the decimal string of a random UUID's hash code,
                // e.g. "-1234", so repeated alerts for the same id usually carry different
                // strings.
                ReminderNotificationBuilder notificationBuilder = new ReminderNotificationBuilder(new ReminderNotificationPayload(String.valueOf(UUID.randomUUID().hashCode()), id));
                GONotificationManager.from(context).notify(notificationBuilder);
            }
        }

    }

    static {
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("com.ixbetra.schedule", "performances/*", 2048);
        URI_MATCHER.addURI("com.ixbetra.schedule", "shows/*", 2304);
    }
}
