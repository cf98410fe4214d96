/*
 * Turns a beacon payload directly into a notification, with no lookup or network access, and fails
 * when the payload has no id. The async variant runs the same synchronous code, so either method
 * delivers to the listener before it returns.
 */
package com.allevan.android.goevent.goframework.notification;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.notification.model.notification.BeaconNotification;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

public class BeaconNotificationBuilder extends AbsNotificationBuilder<BeaconNotificationPayload> {

    public BeaconNotificationBuilder(final BeaconNotificationPayload payload) {
        super(payload);
    }

    @Override
    public void buildNotification(final Context context, final NotificationBuildListener listener) {
        //Verification
        if(TextUtils.isEmpty(payload.getId())) {
            // A null id and an empty id both take this branch, since TextUtils.isEmpty treats them
            // alike.
            listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Can't build a notification without an id"));
        } else {
            // Copies id, title, message and URL from the payload unchanged.
            listener.onNotificationBuildSuccess(new BeaconNotification(payload.getId(),
                    payload.getTitle(),payload.getMessage(), payload.getUrl(),true));
        }
    }

    @Override
    public void buildAsyncNotification(final Context context, final NotificationBuildListener listener) {
        buildNotification(context,listener);
    }

}
