/*
 * Builds a reminder for a show by reading its object type, id, title, start date and start time
 * from the local database. It turns the type and id into an internal URI and words a message from
 * the time left until the start. Any missing piece, a start that is not in the future or an empty
 * message ends in a failure call. Both build methods run the same synchronous query on the calling
 * thread.
 */
package com.allevan.android.goevent.goframework.notification;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.notification.model.notification.ReminderNotification;
import com.allevan.android.goevent.goframework.notification.model.payload.ReminderNotificationPayload;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.Locale;

public class ReminderNotificationBuilder extends AbsNotificationBuilder<ReminderNotificationPayload> {
    public ReminderNotificationBuilder(final ReminderNotificationPayload payload) {
        super(payload);
    }

    @Override
    public void buildNotification(final Context context, final NotificationBuildListener listener) {
        //Look up the show referenced by the payload in the database
        String url = null, title = null;
        Date eventDate = null;
        // %1$d needs an integral show id; the row is selected by _id and read through the column
        // aliases used below.
        final String query = String.format(Locale.US, "SELECT ShowsExtended.object_type          AS ObjectType, ShowsExtended.object_id            AS Id, ShowsExtended.object_title                AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, ShowsExtended.date_start           AS DateStart, ShowsExtended.time_start           AS TimeStart FROM ShowsExtended WHERE ShowsExtended._id = %1$d", payload.getShowId());
        final Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), query);
        // A null cursor leaves url, title and eventDate null, which the check below turns into a
        // failure.
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                title = GCCursor.getString(cursor, "Title");
                final int alertId = GCCursor.getInt(cursor, "Id");
                final int alertObjectType = GCCursor.getInt(cursor, "ObjectType");
                final Date eventDateTmp = GCCursor.getDate(cursor, "DateStart");
                final Date eventTimeTmp = GCCursor.getTime(cursor, "TimeStart");
                if (eventDateTmp != null && eventTimeTmp != null) {
                    // Start date and start time are stored separately and merged into one instant;
                    // if either is missing, eventDate stays null.
                    eventDate = GCDateUtils.datetimeWithDateAndTime(eventDateTmp, eventTimeTmp);
                }
                // Cool, try to build a notification using these
                url = buildInternalUri(alertId, alertObjectType);
            }
            cursor.close();
        }

        // A show whose object type has no URI mapping also fails here, because buildInternalUri
        // returned null.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || eventDate == null) {
            listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Error fetching item from db"));
        } else {
            // Unit time is in milli
            final long deltaTime = eventDate.getTime() - System.currentTimeMillis();
            // Zero counts as past, so a reminder at the exact start time is refused.
            if(deltaTime <= 0) {
                listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Trying to remind for a past event; Maybe system time is set to a wrong value?"));
            } else {
                final String message = GOAlertManager.getMessageAlertTimeBefore(context, title, deltaTime);
                if(TextUtils.isEmpty(message)) {
                    listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("could not build message for this reminder"));
                } else {
                    listener.onNotificationBuildSuccess(new ReminderNotification(payload.getId(), message, url));
                }
            }
        }
    }

    @Override
    public void buildAsyncNotification(final Context context, final NotificationBuildListener listener) {
        buildNotification(context, listener);
    }


    private String buildInternalUri(final int objectId, final int objectType) {
        final String uri;
        switch (objectType) {
            case 0:
                uri = "internal://event/" + objectId;
                break;
            case 4:
                uri = "internal://venue/" + objectId;
                break;
            case 2:
                uri = "internal://artist/" + objectId;
                break;
            default:
                uri = null;
                break;
        }
        return uri;
    }
}
