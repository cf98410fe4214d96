package com.kontakt.sdk.android.ble.discovery;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * An event the scanner reports to its listeners.
 */
public interface BluetoothDeviceEvent {

    EventType getEventType();
}
