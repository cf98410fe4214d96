/*
 * Base model for stored notifications, with Gson field names for timestamp, unread state and
 * persistence; subclasses supply id, title, body, type and button data and set isPersistent
 * themselves.
 */
package com.allevan.android.goevent.goframework.notification.model.notification;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Abstract class used to persist notifications.
 */
public abstract class AbsNotification {
    /**
     * Returned by getProvider unless a subclass overrides it.
     */
    private static String defaultProvider = "other";

    @SerializedName("timestamp")
    protected long timestamp;

    @SerializedName("unread")
    protected boolean unread;

    @SerializedName("is_persistent")
    protected boolean isPersistent;

    /**
     * Stamps the creation time in milliseconds and starts every notification as unread.
     */
    protected AbsNotification(){
        this.timestamp = System.currentTimeMillis();
        this.unread = true;
    }

    public abstract String getId();

    public abstract String getTitle();

    public abstract String getBody();

    public abstract int getType();

    /**
     * Can be null.
     */
    public abstract String getButtonLabel();

    /**
     * Can be null.
     */
    public abstract String getButtonUrl();

    /**
     * Final, so list visibility always follows isPersistent.
     */
    public final boolean shouldAppearInList() {
        return isPersistent;
    }

    public boolean isRich(){
        // TextUtils.isEmpty treats null and "" alike, so a notification with neither body nor
        // button URL is not rich.
        return !TextUtils.isEmpty(getBody()) || !TextUtils.isEmpty(getButtonUrl());
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isUnread() {
        return unread;
    }

    public void readNotification() {
        this.unread = false;
    }

    public String getProvider(){
        return defaultProvider;
    }
}
