package net.pelvevik.androidcolocator.observer.bluetooth;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Logs a Bluetooth sighting off the UI thread
 */
final class DuplicateScanTask extends AsyncTask<ScanSighting, Void, Void> {
    final BluetoothScanner scanner;

    /**
     * Creates a scan task used to process an incoming task off the UI thread
     * @param scanner The BluetoothScanner that created this task and will receive the results
     */
    DuplicateScanTask(@NonNull final BluetoothScanner scanner) {
        super();

        this.scanner = scanner;
    }

    @Override
    protected final Void doInBackground(@NonNull final ScanSighting... sightings) {
        final ScanSighting sighting = sightings[0];
        if (null != sighting.device) {
            scanner.addIdentifierReading(BluetoothScanner.macToBytes(sighting.device.getAddress()), sighting.rssi,
                    0, sighting.timestamp);
        } else if (CoLocator.debugging) {
            if (null != sighting) {
                if (null != sighting.device) {
                    new StringBuilder("BTC scan picked up duplicate ").append(
                            sighting.device.getAddress());
                }
            }
        }

        return null;
    }
}
