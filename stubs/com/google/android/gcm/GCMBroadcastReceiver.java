package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

/**
 * Stand-in for Google's GCM client library (gcm.jar: push registration; no registry serves it).
 * Receives GCM's REGISTRATION and RECEIVE broadcasts and hands each, as it is, to the app's service that declares
 * an intent filter for it.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setComponent(null);
        serviceIntent.setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(serviceIntent, 0);
        if (service == null) {
            Log.e("GCMBroadcastReceiver", "No service of " + context.getPackageName() + " handles " + intent.getAction());
            return;
        }
        serviceIntent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        context.startService(serviceIntent);
    }
}
