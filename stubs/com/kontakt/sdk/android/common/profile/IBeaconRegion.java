package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * A region of iBeacons: the beacons with this proximity UUID, major and minor.
 */
public interface IBeaconRegion {

    UUID getProximity();

    int getMajor();

    int getMinor();
}
