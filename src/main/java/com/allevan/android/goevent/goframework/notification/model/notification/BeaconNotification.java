/*
 * Beacon notification carrying a title, message and URL, with no button label and a fixed type of
 * 1.
 */
package com.allevan.android.goevent.goframework.notification.model.notification;

import com.google.gson.annotations.SerializedName;

public class BeaconNotification extends AbsNotification {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("url")
    private String url;

    public BeaconNotification(String id, String title, String message, String url, boolean isPersistent) {
        // The superclass constructor has already set the timestamp, so the id gets a per-creation
        // suffix: id "b7" created at 1500 becomes "b7_1500".
        this.id = id + "_" + getTimestamp();
        this.title = title;
        this.message = message;
        this.url = url;
        this.isPersistent = isPersistent;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getBody() {
        return this.message;
    }

    @Override
    public String getButtonLabel() {
        return null;
    }

    @Override
    public String getButtonUrl() {
        return this.url;
    }

    @Override
    public int getType() {
        // Always 1, whether or not a message or URL is set.
        return 1;
    }
}
