package com.kontakt.sdk.android.ble.configuration;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * How often the scanner checks that a beacon is still active; the stand-in keeps the chosen setting only.
 */
public final class ActivityCheckConfiguration {

    public static final ActivityCheckConfiguration MINIMAL = new ActivityCheckConfiguration();

    private ActivityCheckConfiguration() {
    }
}
