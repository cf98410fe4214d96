package net.pelvevik.androidcolocator.observer.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;

import net.pelvevik.androidcolocator.connector.ElapsedClock;

/**
 * Listens for devices found by Bluetooth LE scans
 */
@TargetApi(VERSION_CODES.JELLY_BEAN_MR2)
final class LeScanListener implements BluetoothAdapter.LeScanCallback {
    final BluetoothScanner scanner;

    /**
     * Creates a LeScanListener to process Bluetooth discovery
     * @param scanner The BluetoothScanner that will receive changes
     */
    LeScanListener(@NonNull final BluetoothScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onLeScan(final BluetoothDevice device, final int rssi, @NonNull final byte[] scanRecord) {
        new ScanProcessTask(scanner).execute(
                new ScanData(scanner, device, rssi, scanRecord, ElapsedClock.instance.elapsedMillis()));
    }
}
