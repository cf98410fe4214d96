package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.UUID;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * A region of iBeacons, built from its proximity UUID, major and minor.
 */
public final class BeaconRegion implements IBeaconRegion {

    private final UUID proximity;
    private final int major;
    private final int minor;

    private BeaconRegion(Builder builder) {
        proximity = builder.proximity;
        major = builder.major;
        minor = builder.minor;
    }

    @Override
    public UUID getProximity() {
        return proximity;
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return proximity + "/" + major + "/" + minor;
    }

    public static final class Builder {

        private UUID proximity;
        private int major;
        private int minor;

        public Builder setProximity(UUID proximity) {
            this.proximity = proximity;
            return this;
        }

        public Builder setMajor(int major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(int minor) {
            this.minor = minor;
            return this;
        }

        public BeaconRegion build() {
            return new BeaconRegion(this);
        }
    }
}
