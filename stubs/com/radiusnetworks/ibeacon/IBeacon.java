package com.radiusnetworks.ibeacon;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the customised Radius Networks iBeacon class (not served by any registry), written from the
 * colocator's callers: ScanProcessTask parses an LE scan record with {@link #parse}, BluetoothScanner.addIBeacon
 * reads the rest.
 */
public class IBeacon {

    /** The 16 bytes of the proximity UUID. */
    public final byte[] uuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final String bluetoothAddress;

    IBeacon(byte[] uuid, int major, int minor, int txPower, String bluetoothAddress) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.bluetoothAddress = bluetoothAddress;
    }

    /**
     * Reads an iBeacon advertisement from an LE scan record: an AD structure of manufacturer data (type 0xff) of
     * Apple (0x004c) whose payload starts 0x02 0x15, then the UUID, major, minor (big-endian) and the tx power at 1 m.
     * @return the beacon, or null when the record holds none
     */
    public static IBeacon parse(byte[] scanRecord, BluetoothDevice device) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0) {
                break;
            }
            int p = i + 2;
            if (length >= 26 && i + length < scanRecord.length && (scanRecord[i + 1] & 0xff) == 0xff
                    && scanRecord[p] == 0x4c && scanRecord[p + 1] == 0x00
                    && scanRecord[p + 2] == 0x02 && scanRecord[p + 3] == 0x15) {
                byte[] uuid = new byte[16];
                System.arraycopy(scanRecord, p + 4, uuid, 0, 16);
                int major = ((scanRecord[p + 20] & 0xff) << 8) | (scanRecord[p + 21] & 0xff);
                int minor = ((scanRecord[p + 22] & 0xff) << 8) | (scanRecord[p + 23] & 0xff);
                return new IBeacon(uuid, major, minor, scanRecord[p + 24],
                        device != null ? device.getAddress() : null);
            }
            i += length + 1;
        }
        return null;
    }

    /** The UUID as text, 8-4-4-4-12 lower-case hex digits. */
    public String getProximityUuid() {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < uuid.length; j++) {
            if (j == 4 || j == 6 || j == 8 || j == 10) {
                sb.append('-');
            }
            sb.append(String.format("%02x", uuid[j] & 0xff));
        }
        return sb.toString();
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }
}
