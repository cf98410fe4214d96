/*
 * Throttles starting GOUpdateService for a sync and tracks whether one is running. update starts
 * the service and sets syncState to 0; the service side is expected to call finish or error, which
 * reset it to -1 and stamp lastSyncTime. Until one of them is called, every update call is
 * ignored, forced or not.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;

public class GOUpdateManager implements GOManager {

    private static GOUpdateManager instance;

    private Context context;
    /**
     * Milliseconds of the last finished or failed sync; -1 means none yet, which lets the first
     * update run at once.
     */
    private long lastSyncTime;
    /**
     * 0 while a sync is running, -1 otherwise.
     */
    private int syncState;

    private GOUpdateManager(Context context) {
        this.context = context.getApplicationContext();
        this.lastSyncTime = -1;
        this.syncState = -1;
    }

    public static GOUpdateManager from(Context context) {
        if (instance == null) {
            instance = new GOUpdateManager(context);
        }

        return instance;
    }

    // --------------------------------------------------------
    // Public methods
    // --------------------------------------------------------

    public void update() {
        update(false);
    }

    public void update(boolean force) {
        switch (syncState) {
            case 0:
                // already syncing: don't sync twice
                break;
            default:
                // sync at most every 30 minutes unless forced
                if (force || (GCNetworkUtils.isNetworkAvailable(context) &&
                        (lastSyncTime == -1 || lastSyncTime + 1800000L < System.currentTimeMillis()))) {
                    syncState = 0;

                    Intent intent = new Intent(Intent.ACTION_SYNC, null, context, GOUpdateService.class);
                    context.startService(intent);
                }
                break;
        }
    }

    public void finish() {
        if (syncState == 0) {
            syncState = -1;
            // Only acts while a sync is running, so a stray call cannot reset the interval.
            lastSyncTime = System.currentTimeMillis();
        }
    }

    public void error() {
        if (syncState == 0) {
            syncState = -1;
            // Backdating by 20 minutes against the 30-minute interval lets the next sync start 10
            // minutes after an error: lastSyncTime + 1800000 is then error time + 600000.
            lastSyncTime = System.currentTimeMillis() - 1200000L; // allows a retry sooner than after a success
        }
    }

    public int getCurrentDatabaseVersion() {
        return GOUpdateService.getCurrentDatabaseVersion(context);
    }

    public int getCurrentImagesVersion() {
        return GOUpdateService.getCurrentImagesVersion(context);
    }

    // ------------------------------------------------------------------------
    // Management
    // ------------------------------------------------------------------------

    @Override
    public void flush(Context context) {
        // Do nothing
    }
}
