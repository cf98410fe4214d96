package com.allevan.android.goevent.goframework.notification;

import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;

/**
 * Every build call ends in exactly one of these callbacks: on the calling thread, or on the main
 * thread for async fetches.
 */
public interface NotificationBuildListener {

    /**
     * Notify the listener the notification has been correctly built
     * @param notification The notification built
     */
    void onNotificationBuildSuccess(final AbsNotification notification);

    /**
     * Notify the listener the notification could not be built
     * @param exception Provide hints about why the notification could not be built
     */
    void onNotificationBuildFailure(final NotificationException exception);

    class NotificationException extends Exception {

        public NotificationException(final String msg) {
            super(msg);
        }

    }

}
