/*
 * On every connectivity broadcast, if the network is reported available, starts an update and,
 * when the favourite-sync flag is on and favourite actions are pending, an account update.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (GCNetworkUtils.isNetworkAvailable(context)) {
            GOUpdateManager.from(context).update();

            // The config flag is tested first, so the account manager is never queried while the
            // feature is off.
            if (GOConfigManager.from(context).getBoolean("feature_fav_sync") && GOAccountManager.from(context).hasFavoriteActionsToSync()) {
                GOAccountManager.from(context).update(true);
            }
		}
    }
}
