package net.pelvevik.androidcolocator.observer.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Receives broadcasts that trigger a new Bluetooth scan
 */
final class ScanRestartReceiver extends BroadcastReceiver {
    final BluetoothScanner scanner;

    /**
     * Create a receiver to restart a new scan
     * @param scanner The BluetoothScanner that will receive the cues
     */
    ScanRestartReceiver(@NonNull final BluetoothScanner scanner) {
        super();

        this.scanner = scanner;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        scanner.sendBatched();
    }
}
