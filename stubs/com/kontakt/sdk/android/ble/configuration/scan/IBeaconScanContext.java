package com.kontakt.sdk.android.ble.configuration.scan;

import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * What an iBeacon scan looks for: the regions to watch and the kinds of events to report.
 */
public final class IBeaconScanContext {

    private final Collection<IBeaconRegion> regions;
    private final Collection<EventType> eventTypes;

    private IBeaconScanContext(Builder builder) {
        regions = Collections.unmodifiableCollection(new ArrayList<IBeaconRegion>(builder.regions));
        eventTypes = Collections.unmodifiableCollection(new ArrayList<EventType>(builder.eventTypes));
    }

    public Collection<IBeaconRegion> getIBeaconRegions() {
        return regions;
    }

    public Collection<EventType> getEventTypes() {
        return eventTypes;
    }

    public static final class Builder {

        private Collection<? extends IBeaconRegion> regions = Collections.emptyList();
        private Collection<EventType> eventTypes = Collections.emptyList();

        public Builder setIBeaconRegions(Collection<? extends IBeaconRegion> regions) {
            this.regions = regions;
            return this;
        }

        public Builder setEventTypes(Collection<EventType> eventTypes) {
            this.eventTypes = eventTypes;
            return this;
        }

        public IBeaconScanContext build() {
            return new IBeaconScanContext(this);
        }
    }
}
