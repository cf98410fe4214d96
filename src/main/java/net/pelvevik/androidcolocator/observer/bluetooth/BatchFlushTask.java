/*
 * Runnable that calls the scanner's sendBatched once, flushing its queued Bluetooth readings.
 */
package net.pelvevik.androidcolocator.observer.bluetooth;

final class BatchFlushTask implements Runnable {
    final BluetoothScanner scanner;
    
    BatchFlushTask(BluetoothScanner par) {
        this.scanner = par;
    }

    @Override
    public final void run() {
        scanner.sendBatched();
    }
    
}
