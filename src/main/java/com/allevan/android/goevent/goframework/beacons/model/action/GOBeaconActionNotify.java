package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

/**
 * Notifies the user: a notification (or an alert when the app is in front) with a title, an optional message
 * and an optional url, kept in the notifications inbox.
 */
public class GOBeaconActionNotify extends GOAbstractBeaconAction {

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("url")
    private String url;

    @Override
    public void launch(Context context, String triggerId) {
        GONotificationManager.from(context)
                .notify(new BeaconNotificationBuilder(new BeaconNotificationPayload(triggerId, title, message, url)));
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        return !TextUtils.isEmpty(title);
    }
}
