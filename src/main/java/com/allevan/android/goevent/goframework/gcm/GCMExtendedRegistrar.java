package com.allevan.android.goevent.goframework.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Asks GCM for a registration id; GCM answers through GOGCMIntentService, which has the id registered
 * with the alerts back-end by GOGCMRegistrationService.
 */
public class GCMExtendedRegistrar {

    public static final String SENDER_ID = "YOUR_GCM_API_KEY";

    public static void register(Context context) {
        GCMRegistrar.register(context, SENDER_ID);
    }
}
