/*
 * Starts and stops the CoLocator library according to configuration, a date schedule, a user
 * opt-out flag and the fine-location permission. startStopIfNeeded is the Activity entry point:
 * when shouldRun holds it requests location unless onboarding is pending, otherwise it stops the
 * library. A grant sets permissionResolved and calls updateState, which initializes the library
 * once and sets the user alias. flush re-runs updateState, so later changes start or stop the
 * library only after a grant has been received in this process.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import net.pelvevik.androidcolocator.CoLocator;

public class GOColocatorManager implements GOManager {

    public final static boolean USE_TEST_ENDPOINT = false;
    public static final int CC_DEFAULT_FESTIVAL_START_DATE_PLUS = -1;
    public static final String CC_USER_ALIAS_KEY = "gc_user_id";

    public static final String CC_ENDPOINT_URL_SUFFIX = ".colocator.net:443/socket";

    public static final String LOG_TAG = GOColocatorManager.class.getSimpleName();

    private Context context;
    private PermissionHelper.RequestPermissionListener permissionListener;

    private static GOColocatorManager instance;
    /**
     * True between init in updateState and stop; it prevents a second init.
     */
    private boolean started = false;
    /**
     * Set true only by the grant callback and reset by a refusal or an explanation request;
     * updateState does nothing while it is false.
     */
    private boolean permissionResolved = false;

    public static GOColocatorManager from(Context context) {
        if (instance == null)
            instance = new GOColocatorManager(context);

        return instance;
    }

    private GOColocatorManager(Context context) {
        this.context = context.getApplicationContext();

        //Fallback when Application Context is not available
        if (this.context == null) {
            this.context = context;
        }
    }

    private void requestLocationPermission(final Activity activity) {
        boolean onBoardingIsFinished =
                activity.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                        .getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

        boolean shouldDisplayOnBoarding = OnBoardingConfig.isEnabled()
                && (!onBoardingIsFinished || onBoardingIsFinished && !PermissionHelper.with(activity).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));

        // Same onboarding rule as the beacon manager: while onboarding is pending, no request is
        // made here.
        if(shouldDisplayOnBoarding) {
            return;
        }

        permissionListener = new PermissionHelper.RequestPermissionListener() {

            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                permissionResolved = true;
                updateState();
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
                permissionResolved = false;
                Log.w(LOG_TAG, Manifest.permission.ACCESS_FINE_LOCATION + " refused; not starting");
            }

            @Override
            public void moreExplanationsNeeded(String permission, int permissionRequestCode) {
                permissionResolved = false;
            }
        };

        PermissionHelper.with(activity).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener);
    }

    public void startStopIfNeeded(final Activity activity) {
        if (shouldRun()) {
            requestLocationPermission(activity);
        } else {
            stop();
        }
    }

    private void updateState() {
        if (!permissionResolved) {
            return;
        }

        if (started) {
            if (!shouldRun()) {
                stop();
            }
        } else if (shouldRun()) {

            // The cast relies on the application context stored by the constructor.
            CoLocator.init((Application) context,
                    buildEndpointUrl(),
                    GOConfigManager.from(context).getString("pelvevik_appkey"));

            started = true;

            SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
            // Uses the stored user id, or an empty string when none is saved.
            CoLocator.instance().setAlias(CC_USER_ALIAS_KEY, prefs.getString(GOUtils.getGcUserIdKey(), ""));
        }
    }

    /**
     * Destroys whatever instance the library holds, even one not started through this class.
     */
    public void stop() {
        CoLocator cl = CoLocator.instance();
        if (cl != null) {
            cl.destroy();
        }

        started = false;
    }

    @Override
    public void flush(Context context) {
        updateState();
    }

    private String buildEndpointUrl() {
        String appKey = GOConfigManager.from(context).getString("pelvevik_appkey");

        // Null when no app key is configured; otherwise the key followed by the fixed suffix, so
        // isAvailable depends on the key alone.
        if(TextUtils.isEmpty(appKey)){
            return null;
        }

        return String.format("%s%s", appKey, CC_ENDPOINT_URL_SUFFIX);
    }

    /**
     * All three must hold: an app key exists, the date is within schedule, and the user has not
     * set the disable flag.
     */
    private boolean shouldRun() {
        SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);

        return isAvailable()
                && isWithinSchedule()
                && !prefs.getBoolean(GOUtils.getColocatorDisable(), false);
    }

    public boolean isAvailable() {
        return !TextUtils.isEmpty(buildEndpointUrl());
    }

    private boolean isWithinSchedule() {
        GOConfigManager configManager = GOConfigManager.from(context);
        // Uses the library's own start and end dates with zero offsets.
        final Constants.GOSchedulePeriod period = configManager.getGenericCurrentPeriod(
                GCSQLiteUtils.dateFromSQLiteDate(configManager.getString("pelvevik_date_start")),
                GCSQLiteUtils.dateFromSQLiteDate(configManager.getString("pelvevik_date_end")),
                0, 0);


        if(period != Constants.GOSchedulePeriod.Unknown) {

            return period == Constants.GOSchedulePeriod.During;
        }

        // When those dates give Unknown, falls back to the general schedule, called with
        // CC_DEFAULT_FESTIVAL_START_DATE_PLUS and 0.
        if(configManager.getCurrentPeriod(CC_DEFAULT_FESTIVAL_START_DATE_PLUS, 0) != Constants.GOSchedulePeriod.During){
            return false;
        }

        return true;
    }
}
