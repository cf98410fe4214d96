package com.kontakt.sdk.android.ble.manager;

import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * What a beacon scanner offers its user.
 */
public interface ProximityManagerContract {

    void initializeScan(ScanContext scanContext, OnServiceReadyListener onServiceReadyListener);

    void attachListener(ProximityManager.ProximityListener listener);

    void detachListener(ProximityManager.ProximityListener listener);

    boolean isConnected();

    void disconnect();
}
