package net.pelvevik.androidcolocator.observer.bluetooth;

import static android.bluetooth.BluetoothAdapter.ERROR;
import static android.bluetooth.BluetoothAdapter.STATE_OFF;
import static android.bluetooth.BluetoothAdapter.STATE_ON;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Receives Bluetooth adapter state, scan mode and discovery broadcasts
 */
final class BluetoothStateReceiver extends BroadcastReceiver {
    final BluetoothScanner scanner;

    /**
     * Creates a new BluetoothStateReceiver
     * @param scanner The BluetoothScanner that receives the changes
     */
    BluetoothStateReceiver(@NonNull final BluetoothScanner scanner) {
        super();

        this.scanner = scanner;
    }

    @Override
    public final void onReceive(final Context context, @NonNull final Intent intent) {
        switch (BluetoothAction.fromAction(intent.getAction())) {
            case ACTION_FOUND:
                scanner.onDeviceFound(intent);
                break;

            case ACTION_SCAN_MODE_CHANGED:
                scanner.onScanModeChanged();
                break;

            case ACTION_STATE_CHANGED:
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, ERROR);

                if (STATE_ON == state) {
                    scanner.sendOwnAddress();
                    scanner.startDiscoverableIfNeeded();

                    if (null != scanner.pendingState) {
                        scanner.startScanMode(scanner.pendingState);
                        scanner.clearPendingState();
                    }

                    if (!scanner.adapterEnabledByUs) {
                        if (!scanner.bluetoothEnabled) {
                            scanner.bluetoothEnabled = true;
                            scanner.reset();
                        }
                        scanner.sendCapabilities();
                    }
                } else if (STATE_OFF == state) {
                    scanner.onBluetoothOff();

                    if (!scanner.bluetoothDisabledByUs) {
                        scanner.sendCapabilities();

                        scanner.bluetoothEnabled = false;
                    }
                }
                break;

            default:
                break;
        }
    }
}
