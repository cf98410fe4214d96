package com.kontakt.sdk.android.ble.discovery.ibeacon;

import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * An event about one of the watched iBeacon regions.
 */
public final class IBeaconDeviceEvent implements BluetoothDeviceEvent {

    private final EventType eventType;
    private final IBeaconRegion region;

    public IBeaconDeviceEvent(EventType eventType, IBeaconRegion region) {
        this.eventType = eventType;
        this.region = region;
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    public IBeaconRegion getRegion() {
        return region;
    }
}
