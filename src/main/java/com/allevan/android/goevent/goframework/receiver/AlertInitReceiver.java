/*
 * Handles any broadcast it receives by calling resetAll on the alert manager for the given
 * context, without reading the intent.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;

public class AlertInitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GOAlertManager.from(context).resetAll();
    }
}
