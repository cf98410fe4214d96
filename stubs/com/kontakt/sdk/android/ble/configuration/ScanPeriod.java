package com.kontakt.sdk.android.ble.configuration;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * A scan cycle: how long the scanner listens, then how long it rests, in milliseconds.
 */
public final class ScanPeriod {

    private final long activePeriod;
    private final long passivePeriod;

    public ScanPeriod(long activePeriod, long passivePeriod) {
        this.activePeriod = activePeriod;
        this.passivePeriod = passivePeriod;
    }
}
