package net.pelvevik.androidcolocator.observer.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Receives alarm to cycle Bluetooth discovery periods
 */
final class BluetoothAlarmReceiver extends BroadcastReceiver {
    final BluetoothScanner scanner;

    private int retryCount = 0;

    /**
     * Creates a new BluetoothAlarmReceiver
     * @param scanner The BluetoothScanner that should receive the decision to scan or rest
     */
    BluetoothAlarmReceiver(@NonNull final BluetoothScanner scanner) {
        super();

        this.scanner = scanner;
    }

    @Override
    public final void onReceive(final Context context, @NonNull final Intent intent) {
        if (CoLocator.debugging) {
            new StringBuilder("BT Received Alarm ").append(
                    intent.getIntExtra("next_state", 1010));
        }

        final int nextState = intent.getIntExtra("next_state", 0);

        if (!BluetoothScanner.postIfAlive(scanner.handler, Message.obtain(scanner.handler, nextState)) &&
                retryCount < 100) {
            retryCount++;
            scanner.setShortAlarm(nextState);
        } else {
            retryCount = 0;
        }
    }
}
