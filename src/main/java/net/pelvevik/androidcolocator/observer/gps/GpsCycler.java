package net.pelvevik.androidcolocator.observer.gps;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.connector.ElapsedClock;
import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.messaging.Capability$Builder;
import net.pelvevik.androidcolocator.messaging.GeoSettings;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.LocationMessage$Builder;
import net.pelvevik.androidcolocator.observer.JitterTable;
import net.pelvevik.androidcolocator.observer.ScanController;

/**
 * Manages GPS and network location updates based on provided GeoSettings
 */
public final class GpsCycler implements ScanController, LocationListener, Handler.Callback,
        Runnable {
    private LocationManager locationManager;
    private final Context context;
    private AlarmManager alarmManager;
    private CycleAlarmReceiver cycleReceiver;

    private GeoSettings offlineSettings;
    private GeoSettings currentSettings;
    private JitterTable cycleStates;
    private int minDistance;
    private int interval;

    private final ServerConnector connector;
    Handler handler;
    private boolean gpsEnabled;
    private boolean networkEnabled;

    /**
     * Creates a GPS cycler for the given application context
     * @param context   The application context for getting a GPS instance
     * @param connector A generic connector for communicating with the server
     */
    public GpsCycler(@NonNull final Context context,
                     @NonNull final ServerConnector connector) {

        this.context = context;
        this.connector = connector;
    }

    @Override
    public final Handler getHandler() {
        return handler;
    }

    @Override
    public final void start() {
        removeMessages();

        // Unregister cycle receiver if registered
        if (null != cycleReceiver) {
            try {
                context.unregisterReceiver(cycleReceiver);
            } catch (java.lang.IllegalArgumentException e) {
                // Do nothing
            }
        }

        // Remove any alarms set for this cycler
        if (null != alarmManager) {
            final Intent cycleIntent = new Intent("net.pelvevik.colocator.CYCLE_GPS");
            final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, cycleIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(alarmIntent);
        }

        if (null != locationManager && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(this);
        }

        if (null != handler) {
            if (null != handler.getLooper()) {
                handler.getLooper().quit();
            }
        }
    }

    @Override
    public final void setActive(final boolean isActive) {
        // Do nothing
    }

    @Override
    public final boolean handleMessage(@NonNull final Message message) {
        switch (message.what) {
            case 0:
                removeGpsUpdates();
                scheduleCycle(0);
                break;

            case 1:
                requestGpsUpdates();
                scheduleCycle(1);
                break;

            case 200:
                final GeoSettings settings = (GeoSettings) message.obj;
                if ("OFFLINE".equals(settings.state)) {
                    offlineSettings = settings;
                }
                else {
                    currentSettings = settings;
                    applySettings(currentSettings);
                }
                break;

            case 100:
                removeMessages();
                if (null != offlineSettings) {
                    applySettings(offlineSettings);
                } else {
                    removeGpsUpdates();
                }
                break;

            default:
                // Do nothing
                break;
        }

        return true;
    }

    @Override
    public final void onLocationChanged(@NonNull final Location location) {
        final LocationMessage message = new LocationMessage$Builder()
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .altitude(location.hasAltitude() ? location.getAltitude() : null)
                .accuracy((double) location.getAccuracy())
                .timestamp(ElapsedClock.instance.elapsedMillis())
                .build();

        final Message locationMessage = Message.obtain(connector.handler, 1, message);
        if (null != connector.handler && null != locationMessage) {
            connector.handler.dispatchMessage(locationMessage);
        }
    }

    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // Do nothing
    }

    @Override
    public final void onProviderEnabled(@NonNull final String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            removeMessages();
            handler.sendMessage(Message.obtain(handler, 1));
            sendCapability(currentSettings);
        }
    }

    @Override
    public final void onProviderDisabled(@NonNull final String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider) && noLocationAvailable()) {
            removeMessages();
            sendCapability(currentSettings);
        }
    }

    @Override
    public final void stop() {
        removeMessages();
        removeGpsUpdates();
    }

    @Override
    public final void reset() {
        removeMessages();
        if (noLocationAvailable()) {
            requestGpsUpdates();
        } else {
            if ((networkEnabled || gpsEnabled) && currentSettings.cycleOn > 0) {
                handler.sendMessage(Message.obtain(handler, 1));
            }
            else {
                removeGpsUpdates();
            }
        }
    }

    /**
     * Sets the next alarm based on the provided state and its lookup value
     *
     * @param state The current state which will be used to look up the next state and its delay
     */
    private void scheduleCycle(final int state) {
        final int nextState = cycleStates.nextFilledIndex(state);
        if (nextState != state) {
            if (CoLocator.debugging) {
                new StringBuilder("GPS Cycling to ").append(nextState).append(" in ").append(
                        cycleStates.withJitter(state)).append(" ms");
            }

            if (state != 0) {
                handler.sendMessageDelayed(Message.obtain(handler, nextState),
                        cycleStates.withJitter(state));
            } else {
                if (CoLocator.debugging) {
                    new StringBuilder("GPS Setting alarm for ").append(nextState).append(" in ")
                            .append(cycleStates.withJitter(state)).append(" ms");
                }

                final Intent cycleIntent = new Intent("net.pelvevik.colocator.CYCLE_GPS");
                cycleIntent.putExtra("next_state", nextState);

                final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                        cycleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + cycleStates.withJitter(state), alarmIntent);
            }
        }
    }

    private void applySettings(@NonNull final GeoSettings settings) {
        removeMessages();
        removeGpsUpdates();

        networkEnabled = null == settings.network ? false : settings.network;
        gpsEnabled = null == settings.gps ? false : settings.gps;
        cycleStates.slots[0] = settings.cycleOff;
        cycleStates.slots[1] = settings.cycleOn;

        interval = settings.interval;
        minDistance = settings.minDistance;

        if (noLocationAvailable()) {
            requestGpsUpdates();
        } else if ((networkEnabled || gpsEnabled) && settings.cycleOn > 0) {
            handler.sendMessage(Message.obtain(handler, 1));
        } else if (networkEnabled){
            requestNetworkUpdates();
        }
        else {
            removeGpsUpdates();
        }

        sendCapability(settings);
    }

    private void sendCapability(final GeoSettings settings) {
        final Capability$Builder capability = new Capability$Builder();
        if (Boolean.TRUE.equals(settings.gps) || Boolean.TRUE.equals(settings.network)) {
            capability.locationGps(!noLocationAvailable());
            final boolean coarse = ContextCompat.checkSelfPermission(context, Manifest
                    .permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            final boolean network = coarse && locationManager.isProviderEnabled(LocationManager
                    .NETWORK_PROVIDER);

            capability.locationNetwork(network);
        }

        final Message message = Message.obtain(connector.handler, 7, capability.build());
        if (null != connector.handler && null != message) {
            connector.handler.dispatchMessage(message);
        }
    }

    private void removeMessages() {
        if (null != handler) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
    }

    private boolean noLocationAvailable() {
        final boolean fine = ContextCompat.checkSelfPermission(context, Manifest
                .permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        final boolean available = fine && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        return !available;
    }

    private void requestGpsUpdates() {
        if (gpsEnabled && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && ContextCompat.checkSelfPermission(context, Manifest
                .permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval,
                    minDistance, this);
        }
        requestNetworkUpdates();
    }

    private void requestNetworkUpdates() {
        if (networkEnabled && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && ContextCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval,
                    minDistance, this);
        }
    }

    private void removeGpsUpdates() {
        if (gpsEnabled && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(this);
            requestNetworkUpdates();
        }
    }

    @Override
    public final void run() {
        Looper.prepare();

        handler = new Handler(this);

        if (null == locationManager) {
            locationManager = (LocationManager) context.getSystemService(Context
                    .LOCATION_SERVICE);
        }

        connector.addObserver(this);
        cycleStates = new JitterTable(2);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cycleReceiver = new CycleAlarmReceiver(this);
        final IntentFilter cycleFilter = new IntentFilter("net.pelvevik.colocator.CYCLE_GPS");
        context.registerReceiver(cycleReceiver, cycleFilter);

        Looper.loop();
    }
}
