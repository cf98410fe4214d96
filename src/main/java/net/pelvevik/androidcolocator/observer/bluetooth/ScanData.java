package net.pelvevik.androidcolocator.observer.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

/**
 * Data from a scan (RSSI and device)
 */
final class ScanData {
    final BluetoothScanner owner;  // The scanner it came from
    final BluetoothDevice device;  // The device that was seen
    final int rssi;                // The RSSI value recorded from the device
    final byte[] scanRecord;
    final long timestamp;          // Time of the scan

    public ScanData(@NonNull final BluetoothScanner owner,
                    @NonNull final BluetoothDevice device,
                    final int rssi,
                    @NonNull final byte[] scanRecord,
                    final long timestamp) {

        this.owner = owner;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }
}
