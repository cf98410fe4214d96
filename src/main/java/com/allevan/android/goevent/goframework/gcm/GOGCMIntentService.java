package com.allevan.android.goevent.goframework.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.GCNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.GCNotificationPayload;

/**
 * Handles what GCM sends the application (handed over by com.google.android.gcm.GCMBroadcastReceiver):
 * a new registration id is registered with the alerts back-end, a push message (id, message, type) is notified.
 */
public class GOGCMIntentService extends IntentService {

    private static final String TAG = GOGCMIntentService.class.getSimpleName();

    public GOGCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
            onMessage(intent);
        } else if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            if (!TextUtils.isEmpty(registrationId)) {
                Intent serviceIntent = new Intent(this, GOGCMRegistrationService.class);
                serviceIntent.setAction(GCMPackageHelper.getActionRegisterIntentName(getApplicationContext()));
                serviceIntent.putExtra(GOGCMRegistrationService.EXTRA_REGISTRATION_ID, registrationId);
                startService(serviceIntent);
            }
        }
    }

    private void onMessage(Intent intent) {
        String id = intent.getStringExtra("id");
        String message = intent.getStringExtra("message");
        int type = -1; // an unknown type, which the builder turns down
        try {
            type = Integer.parseInt(intent.getStringExtra("type"));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Push message without a valid type: " + intent.getStringExtra("type"));
        }

        GONotificationManager.from(getApplicationContext())
                .notify(new GCNotificationBuilder(new GCNotificationPayload(id, message, type)));
    }
}
