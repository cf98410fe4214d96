/*
 * Holds an id, message and integer type, set once in the constructor. The id and message satisfy
 * NotificationPayload, while getType is specific to this class.
 */
package com.allevan.android.goevent.goframework.notification.model.payload;

import com.allevan.android.goevent.goframework.notification.AbsNotificationBuilder;

public class GCNotificationPayload implements AbsNotificationBuilder.NotificationPayload {

    private String id;
    private String message;
    private int type;


    public GCNotificationPayload(String id, String message, int type) {
        this.id = id;
        this.message = message;
        this.type = type;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public int getType() {
        return this.type;
    }
}
