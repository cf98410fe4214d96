package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * The settings of one scan session; the stand-in acts on the iBeacon part only.
 */
public final class ScanContext {

    private final ScanPeriod scanPeriod;
    private final int scanMode;
    private final ActivityCheckConfiguration activityCheckConfiguration;
    private final ForceScanConfiguration forceScanConfiguration;
    private final IBeaconScanContext iBeaconScanContext;

    private ScanContext(Builder builder) {
        scanPeriod = builder.scanPeriod;
        scanMode = builder.scanMode;
        activityCheckConfiguration = builder.activityCheckConfiguration;
        forceScanConfiguration = builder.forceScanConfiguration;
        iBeaconScanContext = builder.iBeaconScanContext;
    }

    public IBeaconScanContext getIBeaconScanContext() {
        return iBeaconScanContext;
    }

    public static final class Builder {

        private ScanPeriod scanPeriod;
        private int scanMode;
        private ActivityCheckConfiguration activityCheckConfiguration;
        private ForceScanConfiguration forceScanConfiguration;
        private IBeaconScanContext iBeaconScanContext;

        public Builder setScanPeriod(ScanPeriod scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setActivityCheckConfiguration(ActivityCheckConfiguration configuration) {
            this.activityCheckConfiguration = configuration;
            return this;
        }

        public Builder setForceScanConfiguration(ForceScanConfiguration configuration) {
            this.forceScanConfiguration = configuration;
            return this;
        }

        public Builder setIBeaconScanContext(IBeaconScanContext iBeaconScanContext) {
            this.iBeaconScanContext = iBeaconScanContext;
            return this;
        }

        public ScanContext build() {
            return new ScanContext(this);
        }
    }
}
