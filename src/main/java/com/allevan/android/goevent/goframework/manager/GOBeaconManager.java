/*
 * Monitors iBeacon regions read from the "beacons_config" setting and turns each region entry or
 * exit into metrics events and region triggers. An Activity calls
 * checkPermissionToStartMonitoring, which returns early on any blocking condition, requests fine
 * location when needed, and then goes to startOrPromptBluetooth. That step either starts
 * monitoring or shows a one-time dialog offering to enable Bluetooth. startMonitoring builds a
 * manufacturer region for each configured region and starts a scan, attaching this object as
 * listener once the service is ready; onEvent then maps each event back to a configured region
 * through the same provider. One shared instance keeps the provider, proximity manager, dialog and
 * permission listener between calls.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.configuration.scan.IBeaconScanContext;
import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerContract;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.manager.KontaktProximityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class GOBeaconManager implements GOManager, ProximityManager.ProximityListener {

    /**
     * Created by the first call to from; later calls return it and ignore their context argument.
     */
    private static GOBeaconManager instance;
    /**
     * Request code passed to startActivityForResult when the Bluetooth prompt asks the system to
     * enable the adapter.
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 8003;

    private Context context;
    public static final String LOG_TAG = GOBeaconManager.class.getSimpleName();

    private GOBeaconRegionProvider<IBeaconRegion> regionProvider;
    private ScanContext scanContext;
    private ProximityManagerContract proximityManager;
    /**
     * Rebuilt on every startMonitoring, holding one manufacturer region per configured region.
     */
    private Collection<IBeaconRegion> beaconRegions;
    /**
     * Kept so isPermissionPopupShowing can ask whether this same request is already on screen.
     */
    private PermissionHelper.RequestPermissionListener permissionListener;
    /**
     * Set by startMonitoring and never cleared in this class; flush uses it to decide whether to
     * restart.
     */
    private boolean monitoringRequested = false;
    /**
     * Holds only the Bluetooth prompt from startOrPromptBluetooth, so a repeated permission check
     * does not stack a second prompt on top of it.
     */
    private AlertDialog alertDialog;

    public static GOBeaconManager from(Context context) {
        if (instance == null) {
            instance = new GOBeaconManager(context);
        }

        return instance;
    }

    /**
     * Holding the application context rather than the caller's keeps the static instance from
     * retaining an Activity.
     */
    private GOBeaconManager(Context context) {
        this.context = context.getApplicationContext();

        //Fallback when Application Context is not available
        if (this.context == null) {
            this.context = context;
        }
    }

    public void startMonitoring() {
        // Set before the early return below, so flush retries after a configuration change even
        // when the current configuration has no regions.
        monitoringRequested = true;
        // Disconnects any previous session so at most one scan runs; the old manager reference
        // stays until it is replaced below.
        stopMonitoring(); //Stop before starting a new monitoring session

        beaconRegions = new ArrayList<>();
        // The provider is rebuilt from the current configuration on each call, so a changed region
        // list takes effect on the next start.
        regionProvider = new GOBeaconRegionProvider<>(context, GOConfigManager.from(context).getString("beacons_config"));

        if(regionProvider.getGoBeaconRegion().isEmpty()){
            return;
        }

        for(GOBeaconRegion<IBeaconRegion> region : regionProvider.getGoBeaconRegion()){

            BeaconRegion radiusRegion = new BeaconRegion.Builder()
                    .setProximity(region.getUuid())
                    .setMajor(region.getMajor())
                    .setMinor(region.getMinor())
                    .build();

            // Links the built region to its configuration entry; onEvent later resolves events
            // through this same provider.
            region.attachManufacturerBeaconRegion(radiusRegion);
            beaconRegions.add(radiusRegion);
        }

        // The SDK is initialized again on every start, with a fresh proximity manager.
        KontaktSDK.initialize(context);
        proximityManager = new KontaktProximityManager(context);

        // Only entry and abandon events are requested, which are the two cases onEvent's switch
        // acts on.
        IBeaconScanContext iBeaconScanContext = new IBeaconScanContext.Builder()
                .setIBeaconRegions(beaconRegions)
                .setEventTypes(Arrays.asList(EventType.SPACE_ENTERED, EventType.SPACE_ABANDONED))
                .build();


        //Scan for 10 seconds every 10 seconds
        scanContext = new ScanContext.Builder()
                .setScanPeriod(new ScanPeriod(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(10)))
                .setScanMode(0)
                .setActivityCheckConfiguration(ActivityCheckConfiguration.MINIMAL)
                .setForceScanConfiguration(ForceScanConfiguration.MINIMAL)
                .setIBeaconScanContext(iBeaconScanContext)
                .build();

        // The listener is attached only once the service reports ready; on connection failure the
        // error is just logged and nothing retries.
        proximityManager.initializeScan(scanContext, new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                proximityManager.attachListener(GOBeaconManager.this);
                Log.d(LOG_TAG, "monitoring ready");
            }
            @Override
            public void onConnectionFailure() {
                Log.e(LOG_TAG, "monitoring failed to start");
            }
        });
    }

    /**
     * Does nothing when no manager exists or it is not connected; the manager reference is kept
     * either way.
     */
    public void stopMonitoring() {
        if (proximityManager != null && proximityManager.isConnected()) {
            proximityManager.detachListener(this);
            proximityManager.disconnect();
        }
    }

    public void checkPermissionToStartMonitoring(final Activity activity) {

        boolean onBoardingIsFinished =
                activity.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                        .getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

        // True when onboarding is enabled and either not finished, or finished while location is
        // still denied. For example, finished = true with location denied gives true, so
        // monitoring is left for the onboarding screen to start.
        boolean shouldDisplayOnBoarding = OnBoardingConfig.isEnabled()
                && (!onBoardingIsFinished || onBoardingIsFinished && !isLocationGranted());

        //Do not start beacons if:
        //- permission popup is already displayed
        //- the device does not support bluetooth LE
        //- we do not have bluetooth permissions
        //- the feature is disabled in the configuration
        //- it's outside of our scheduled times
        //- monitoring is already running
        //- we are currently displaying the onBoarding screen
        if (isPermissionPopupShowing(activity) ||
                !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ||
                !hasBluetoothPermissions() ||
                !GOConfigManager.from(context).getBoolean("beacons_enabled") ||
                GOConfigManager.from(context).getCurrentPeriod() != Constants.GOSchedulePeriod.During ||
                (proximityManager != null && proximityManager.isConnected()) ||
                shouldDisplayOnBoarding) {
            return;
        }

        // With location already granted, goes straight to the Bluetooth step; otherwise the same
        // step runs from the grant callback, and a refusal is only logged.
        if (isLocationGranted()) {
            startOrPromptBluetooth(activity);
        } else {
            // Stored in the field before the request so a repeated call can detect this popup
            // through isPermissionPopupShowing.
            permissionListener = new PermissionHelper.RequestPermissionListener() {
                @Override
                public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                    startOrPromptBluetooth(activity);
                }

                @Override
                public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
                    Log.w(LOG_TAG, Manifest.permission.ACCESS_FINE_LOCATION + " refused; not monitoring");
                }

                @Override
                public void moreExplanationsNeeded(String permission, int permissionRequestCode) {
                    //Do nothing
                }
            };

            PermissionHelper.with(activity).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener);
        }
    }

    @Override
    public void onEvent(BluetoothDeviceEvent event) {
        // The cast relies on startMonitoring setting only an iBeacon scan context.
        IBeaconDeviceEvent beaconEvent = (IBeaconDeviceEvent) event;
        EventType eventType = beaconEvent.getEventType();
        Log.d(LOG_TAG, eventType + " fired");

        GOBeaconRegion<IBeaconRegion> foundRegion = regionProvider.findGoBeaconRegion(beaconEvent.getRegion());
        GOMetricsManager metricsManager = GOMetricsManager.from(context);

        // Events for regions the provider cannot match are dropped after the log line.
        if(foundRegion == null){
            return;
        }

        switch (eventType) {
            case SPACE_ENTERED:
                // Timing is started here and stopped on leave under the same region identifier, so
                // enter and leave pair up.
                metricsManager.startTiming("feature_beacon",
                        "region_timing", foundRegion.getIdentifier());
                metricsManager.sendEvent("feature_beacon",
                        "region_enter", foundRegion.getIdentifier(),
                        null);

                fireTriggers(foundRegion, GOBeaconTrigger.TriggerMode.onEnter);
                break;
            case SPACE_ABANDONED:
                metricsManager.stopTiming("feature_beacon",
                        "region_timing", foundRegion.getIdentifier());
                metricsManager.sendEvent("feature_beacon",
                        "region_leave", foundRegion.getIdentifier(),
                        null);

                fireTriggers(foundRegion, GOBeaconTrigger.TriggerMode.onExit);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScanStart() {
        Log.d(LOG_TAG, "scan started");
    }

    /**
     * Checks the schedule after each scan cycle, so monitoring ends at the first scan stop after
     * the "During" period; nothing here restarts it.
     */
    @Override
    public void onScanStop() {
        Log.d(LOG_TAG, "scan stopped");

        //Stop the monitoring once we are no longer in the "During" period
        if(GOConfigManager.from(context).getCurrentPeriod() != Constants.GOSchedulePeriod.During){
            stopMonitoring();
        }
    }

    /**
     * Restarts so a new configuration is applied, but only if monitoring was requested earlier.
     */
    @Override
    public void flush(Context context) {
        stopMonitoring();

        if(monitoringRequested) {
            startMonitoring();
        }
    }

    /**
     * Each trigger decides for itself whether it answers this mode. Each fired trigger reports an
     * event labelled region identifier, underscore, trigger id; for example region "hall" with
     * trigger 4 gives "hall_4".
     */
    private void fireTriggers(GOBeaconRegion<IBeaconRegion> region, GOBeaconTrigger.TriggerMode triggerOnEnterExit){
        for (GOBeaconTrigger trigger : region.getTriggers()) {
            if (trigger.shouldRespondOnEnterExit(triggerOnEnterExit, context)) {
                trigger.fire(context);
                GOMetricsManager.from(context)
                        .sendEvent("feature_beacon",
                                "trigger",
                                region.getIdentifier() + "_" + trigger.getId(), null);
            }
        }
    }

    /**
     * Same dialog with a button that does nothing when pressed.
     */
    public void displayAlert(Context context, String title, String message, String cancel) {
        displayAlert(context, title, message, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
    }

    /**
     * Uses a local dialog, not the field, so isPermissionPopupShowing does not see it; touching
     * outside does not dismiss it.
     */
    public void displayAlert(Context context, String title, String message, String cancel, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, cancel, onClickListener);
        alertDialog.show();
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter, meaning no Bluetooth hardware, counts as disabled.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isLocationGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasBluetoothPermissions() {
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
    }

    private void startOrPromptBluetooth(final Activity activity) {
        if (isBluetoothEnable()) {
            startMonitoring();
        } else {
            // The prompt is shown at most once; if it was seen before and Bluetooth is off, this
            // method does nothing.
            boolean hasAlreadySeenBluetoothAlert = context.getSharedPreferences("beacons", Context.MODE_PRIVATE)
                    .getBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", false);
            if (!hasAlreadySeenBluetoothAlert) {
                String title = GOTextManager.from(context).getString(GOTextManager.StringKey.string_beacon_activate_bluetooth_title);
                String message = GOTextManager.from(context).getString(GOTextManager.StringKey.string_beacon_activate_bluetooth_message);

                alertDialog = new AlertDialog.Builder(activity).create();

                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setCanceledOnTouchOutside(false);
                // The flag is written on any dismissal, including the close button, so the prompt
                // never reappears after its first showing.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        context.getSharedPreferences("beacons", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", true)
                                .apply();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        GOTextManager.from(context).getString(GOTextManager.StringKey.generic_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-checks because Bluetooth may have been turned on while the
                                // dialog was open; when still off, only the system enable request
                                // is sent and monitoring is not started in this branch.
                                if (!isBluetoothEnable()) {
                                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    activity.startActivityForResult(intent, REQUEST_CODE_ENABLE_BLUETOOTH);
                                } else {
                                    startMonitoring();
                                }
                            }
                        }
                );
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        GOTextManager.from(context).getString(GOTextManager.StringKey.generic_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.w(LOG_TAG, "Bluetooth not accessible; Not Monitoring");
                            }
                        }
                );

                alertDialog.show();
            }
        }
    }

    /**
     * Either the Bluetooth prompt is visible, or the helper reports the stored location request as
     * already displayed.
     */
    private boolean isPermissionPopupShowing(Activity activity) {
        return (alertDialog != null && alertDialog.isShowing()) ||
                (permissionListener != null && PermissionHelper.with(activity).isSamePermissionPopupIsAlreadyDisplayed(permissionListener) );
    }
}
