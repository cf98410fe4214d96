package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

import com.kontakt.sdk.android.ble.configuration.scan.IBeaconScanContext;
import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * The scanner: once its scan is initialised it is connected, and every beacon sighting that a run hands to
 * {@link #onBeaconSighting} is matched against the watched iBeacon regions. The first sighting of a region reports
 * SPACE_ENTERED to the attached listeners, the sighting that says the beacon is out of range reports SPACE_ABANDONED,
 * each only if the scan asked for that kind of event.
 */
public class ProximityManager implements ProximityManagerContract {

    private static final List<ProximityManager> connectedManagers = new CopyOnWriteArrayList<ProximityManager>();

    private final List<ProximityListener> listeners = new CopyOnWriteArrayList<ProximityListener>();
    private final Set<IBeaconRegion> occupiedRegions = new HashSet<IBeaconRegion>();
    private ScanContext scanContext;

    public ProximityManager(Context context) {
    }

    /**
     * Stand-in only: the device sees (inRange) or no longer sees (!inRange) the iBeacon with this proximity UUID,
     * major and minor. Every connected scanner hears it.
     */
    public static void onBeaconSighting(UUID proximity, int major, int minor, boolean inRange) {
        for (ProximityManager manager : connectedManagers) {
            manager.handleSighting(proximity, major, minor, inRange);
        }
    }

    @Override
    public void initializeScan(ScanContext scanContext, OnServiceReadyListener onServiceReadyListener) {
        this.scanContext = scanContext;
        if (!connectedManagers.contains(this)) {
            connectedManagers.add(this);
        }
        onServiceReadyListener.onServiceReady();
    }

    @Override
    public void attachListener(ProximityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void detachListener(ProximityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isConnected() {
        return connectedManagers.contains(this);
    }

    @Override
    public void disconnect() {
        connectedManagers.remove(this);
        synchronized (occupiedRegions) {
            occupiedRegions.clear();
        }
    }

    private void handleSighting(UUID proximity, int major, int minor, boolean inRange) {
        IBeaconScanContext iBeaconScanContext = scanContext.getIBeaconScanContext();
        if (iBeaconScanContext == null) {
            return;
        }
        for (IBeaconRegion region : iBeaconScanContext.getIBeaconRegions()) {
            if (!proximity.equals(region.getProximity()) || major != region.getMajor() || minor != region.getMinor()) {
                continue;
            }
            boolean changed;
            synchronized (occupiedRegions) {
                changed = inRange ? occupiedRegions.add(region) : occupiedRegions.remove(region);
            }
            EventType eventType = inRange ? EventType.SPACE_ENTERED : EventType.SPACE_ABANDONED;
            if (changed && iBeaconScanContext.getEventTypes().contains(eventType)) {
                for (ProximityListener listener : listeners) {
                    listener.onEvent(new IBeaconDeviceEvent(eventType, region));
                }
            }
        }
    }

    /** Told about scan cycles and region events. */
    public interface ProximityListener {

        void onScanStart();

        void onScanStop();

        void onEvent(BluetoothDeviceEvent event);
    }
}
