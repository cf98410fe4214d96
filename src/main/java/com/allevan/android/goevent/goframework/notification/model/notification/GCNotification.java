/*
 * Notification from the "gomanager" provider whose title, body, button and type come from an
 * optional GCAdvancedNotification. With advanced content, the title is its first localized
 * message, the body its extra message and the type 1. Without it, the plain title is used, the
 * body and button are null, and the type is 0.
 */
package com.allevan.android.goevent.goframework.notification.model.notification;

import com.google.gson.annotations.SerializedName;

public class GCNotification extends AbsNotification {
    private static String goProvider = "gomanager";

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("advanced_notification")
    private GCAdvancedNotification advancedNotification;

    /**
     * The no-arg constructor defaults to persistent, unlike the public constructors, which take
     * isPersistent from the caller.
     */
    private GCNotification(){
        super();
        this.isPersistent = true;
    }

    /**
     * super() runs implicitly here, setting the timestamp and marking the notification unread.
     */
    public GCNotification(String id, String title, GCAdvancedNotification advancedNotification, boolean isPersistent) {
        this.id = id;
        this.title = title;
        this.advancedNotification = advancedNotification;
        this.isPersistent = isPersistent;
    }

    public GCNotification(String id, String title, boolean isPersistent){
        this(id, title, null, isPersistent);
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return this.advancedNotification != null ? this.advancedNotification.getMessage() : this.title;
    }

    @Override
    public String getBody() {
        return this.advancedNotification != null ? this.advancedNotification.getExtraMessage() : null;
    }

    @Override
    public String getButtonLabel() {
        return this.advancedNotification != null ? this.advancedNotification.getButtonLabel() : null;
    }

    @Override
    public String getButtonUrl() {
        return this.advancedNotification != null ? this.advancedNotification.getURL() : null;
    }

    @Override
    public int getType() {
        return this.advancedNotification != null ? 1 : 0;
    }

    @Override
    public String getProvider() {
        return goProvider;
    }
}
