/*
 * Holds the id, title, message and URL for a beacon notification, set once in the constructor. The
 * id and message are exposed through NotificationPayload, and the title and URL through this
 * class's own getters.
 */
package com.allevan.android.goevent.goframework.notification.model.payload;

import com.allevan.android.goevent.goframework.notification.AbsNotificationBuilder;

public class BeaconNotificationPayload implements AbsNotificationBuilder.NotificationPayload {
    private String id;
    private String title;
    private String message;
    private String url;

    public BeaconNotificationPayload(String id, String title, String message, String url) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }
}
