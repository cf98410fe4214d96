/*
 * Runnable that calls the scanner's sendBatched once; startScanMode posts it to begin periodic
 * flushing.
 */
package net.pelvevik.androidcolocator.observer.bluetooth;

final class PeriodicFlushTask implements Runnable {
    final BluetoothScanner scanner;
    
    PeriodicFlushTask(BluetoothScanner par) {
        this.scanner = par;
    }

    @Override
    public final void run() {
        scanner.sendBatched();
    }
    
}
