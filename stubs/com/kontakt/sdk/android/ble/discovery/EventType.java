package com.kontakt.sdk.android.ble.discovery;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * What happened to a watched region: the device came into it, or left it.
 */
public enum EventType {
    SPACE_ENTERED,
    SPACE_ABANDONED
}
