package net.pelvevik.androidcolocator.observer.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A sighting of a Bluetooth device (device, RSSI and timestamp)
 */
final class ScanSighting {
    final BluetoothScanner owner;  // The scanner it came from
    final BluetoothDevice device;
    final int rssi;
    final long timestamp;          // Time of the scan

    public ScanSighting(@NonNull final BluetoothScanner owner,
                        @Nullable final BluetoothDevice device,
                        final int rssi,
                        final long timestamp) {

        this.owner = owner;
        this.device = device;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }
}
