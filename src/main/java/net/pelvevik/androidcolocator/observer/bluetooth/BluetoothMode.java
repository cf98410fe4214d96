/*
 * Bluetooth modes (none, classic, LE), each carrying a package-visible integer code.
 */
package net.pelvevik.androidcolocator.observer.bluetooth;

public enum BluetoothMode {
    BT_NONE(0),
    BT_CLASSIC(1),
    BT_LE(2);

    int value;

    BluetoothMode(int value) {
        this.value = value;
    }
}
