package com.allevan.android.goevent.goframework.notification;

import android.content.Context;

import com.google.gson.GsonBuilder;

/**
 * <p/>
 * WARNINGS:
 * - Try avoid passing unbound services (eg: an activity), as this may lead to memory leak
 * - Do not hold reference to the Android application Context, to avoid memory leak
 * - Call {@link #buildNotification(Context, NotificationBuildListener)} or {@link #buildAsyncNotification(Context, NotificationBuildListener)} from the main thread
 * <p/>
 * Abstract class the different builders of the different notification types have to extend
 * <p/>
 */
public abstract class AbsNotificationBuilder<P extends AbsNotificationBuilder.NotificationPayload> {

    /**
     * Set once at construction. Subclasses call its getters without a null check, so it must not
     * be null.
     */
    protected P payload;

    /**
     * 1 playload is only for 1 buildable, not more
     *
     * @param payload
     */
    public AbsNotificationBuilder(final P payload) {
        this.payload = payload;
    }

    /*
     * Gson builder using the date format of the notification api
     */
    public GsonBuilder getGsonBuilderInstance(){
        // The notification API sends dates with a space between date and time, not a T. A fresh
        // builder is returned on each call, so a caller can add settings without affecting other
        // callers.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Build the notification synchronously (in the same thread)
     * Warnings:
     * - Can be long
     * - can block the calling thread
     *
     * <p/>
     * Abstract method that each builder has to implement. Should deliver the notification object for the given notification type
     * to the listener.
     *
     * @param context  A valid context
     * @param listener The listener that will be executed when the notification will be built or when the build encounter an error (null builder)
     */
    public abstract void buildNotification(final Context context,
                                           final NotificationBuildListener listener);

    /**
     * Build the notification in an async manner. This method should always be used if you have to
     * download rich content on a remote data store.
     *
     * @param context  A valid context
     * @param listener The listener that will be executed when the notification will be built or when the build encounter an error (null builder)
     */
    public abstract void buildAsyncNotification(final Context context,
                                               final NotificationBuildListener listener);

    /**
     * Interface that every specialized paylod should implement
     */
    public static interface NotificationPayload {

        /**
         * Getter to retrieve the unique identifier of a payload
         *
         * @return The unique identifier of this payload; Can be null, depending on the notification type
         */
        String getId();

        /**
         * The message to be displayed to the user
         *
         * @return The notification message
         */
        String getMessage();
    }

}
