package com.kontakt.sdk.android.ble.connection;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * Told when the scanner is ready, or could not start.
 */
public interface OnServiceReadyListener {

    void onServiceReady();

    void onConnectionFailure();
}
