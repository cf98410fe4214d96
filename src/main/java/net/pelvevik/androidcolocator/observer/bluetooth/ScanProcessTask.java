package net.pelvevik.androidcolocator.observer.bluetooth;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.radiusnetworks.ibeacon.IBeacon;
import com.skjegstad.utils.BloomFilter;

import java.nio.charset.StandardCharsets;

/**
 * Processes received Bluetooth device scans away from the UI thread
 */
final class ScanProcessTask extends AsyncTask<ScanData, Void, Void> {
    final BluetoothScanner scanner;

    /**
     * Creates a scan task used to process an incoming task off the UI thread
     * @param scanner The BluetoothScanner that created this task and will receive the results
     */
    ScanProcessTask(@NonNull final BluetoothScanner scanner) {
        super();

        this.scanner = scanner;
    }

    @Override
    protected final Void doInBackground(@NonNull final ScanData... params) {
        final ScanData scanData = params[0];
        boolean found = true;
        final String deviceAddress = scanData.device.getAddress();
        // Bloom filter lookup of the device address
        int[] hashes = BloomFilter.createHashes(deviceAddress.toString().getBytes(StandardCharsets.US_ASCII), scanner.seenDevices.k);
        for(int hash : hashes) {
            if(!scanner.seenDevices.bitset.get(Math.abs(hash % scanner.seenDevices.bitSetSize))) {
                found = false;
                break;
            }
        }

        //a missing bit means the address has not been seen before
        if(!found) scanner.seenDevices.numberOfDistinctElements++;

        hashes = BloomFilter.createHashes(deviceAddress.toString().getBytes(StandardCharsets.US_ASCII), scanner.seenDevices.k);
        for (int hash : hashes) {
            scanner.seenDevices.bitset.set(Math.abs(hash % scanner.seenDevices.bitSetSize), true);
        }

        scanner.seenDevices.numberOfAddedElements++;
        if(scanner.seenDevices.numberOfDistinctElements > 1590){
            scanner.restartDiscovery();
        }
        final byte[] hexAddress = BluetoothScanner.macToBytes(deviceAddress);

        final CcidBeacon ccidPacket = CcidBeacon.parse(scanData.device, hexAddress);

        if (null != ccidPacket) {
            scanner.addCoLoBeacon(ccidPacket, scanData.rssi, scanData.timestamp);
        } else {
            final IBeacon iBeacon = IBeacon.parse(scanData.scanRecord, scanData.device);

            if (null != iBeacon) {
                scanner.addIBeacon(iBeacon, scanData.rssi, scanData.timestamp);
            } else {
                scanner.addLeDevice(scanData);
            }

        }

        return null;
    }
}
