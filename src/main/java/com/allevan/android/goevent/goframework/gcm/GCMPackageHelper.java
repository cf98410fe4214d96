package com.allevan.android.goevent.goframework.gcm;

import android.content.Context;

/**
 * Names of the intents of the push registration, in the application's package.
 */
public class GCMPackageHelper {

    public static String getActionRegisterIntentName(Context context) {
        return context.getPackageName() + ".gcm.intent.REGISTER";
    }

    public static String getActionUnregisterIntentName(Context context) {
        return context.getPackageName() + ".gcm.intent.UNREGISTER";
    }
}
