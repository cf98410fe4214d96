/*
 * Holds an id and an integer show id, set once in the constructor. As a NotificationPayload it
 * reports no message, returning null from getMessage.
 */
package com.allevan.android.goevent.goframework.notification.model.payload;

import com.allevan.android.goevent.goframework.notification.AbsNotificationBuilder;

public class ReminderNotificationPayload implements AbsNotificationBuilder.NotificationPayload {
    private String id;
    private int showId;

    public ReminderNotificationPayload(String id, int showId) {
        this.id = id;
        this.showId = showId;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getMessage() {
        return null;
    }

    public int getShowId() {
        return this.showId;
    }
}
