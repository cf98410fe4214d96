package com.kontakt.sdk.android.ble.configuration;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * How the scanner restarts a stalled Bluetooth scan; the stand-in keeps the chosen setting only.
 */
public final class ForceScanConfiguration {

    public static final ForceScanConfiguration MINIMAL = new ForceScanConfiguration();

    private ForceScanConfiguration() {
    }
}
