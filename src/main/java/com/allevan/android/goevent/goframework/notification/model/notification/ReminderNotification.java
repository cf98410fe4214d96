/*
 * Reminder notification with only an id, title and optional URL. It is never persistent, so
 * shouldAppearInList returns false, and it has no body or button label.
 */
package com.allevan.android.goevent.goframework.notification.model.notification;

import com.google.gson.annotations.SerializedName;

public class ReminderNotification extends AbsNotification {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    public ReminderNotification(String id, String title, String url){
        super();
        this.id = id;
        this.title = title;
        this.url = url;
        this.isPersistent = false;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * With a null body, isRich depends only on whether url is non-empty.
     */
    @Override
    public String getBody() {
        return null;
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
        return 0;
    }
}
