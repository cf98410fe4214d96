package net.pelvevik.androidcolocator.observer.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.util.Base64;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Representation of a CCID beacon broadcast, read from the device name
 */
public final class CcidBeacon {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    final byte[] payload;
    final byte[] scanRecord;           // The address bytes of the sending device

    /**
     * Creates a new CCID
     * @param payload The parsed and reconstituted payload
     */
    private CcidBeacon(@NonNull final byte[] payload, @NonNull final byte[] scanRecord) {
        this.payload = payload;
        this.scanRecord = scanRecord;
    }

    // A ccid name carries no tx power: 0, as for the other readings that have none
    static int defaultTxPower() {
        return 0;
    }

    public static int getVersion() {
        return 0;
    }

    @NonNull
    static String toHex(@NonNull final byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            final int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Parses the device name of a Bluetooth discovery for a CCID beacon
     * @param device     The device that was discovered
     * @param scanRecord The address bytes of the device
     * @return The null object indicates that the packet was not a CCID, elsewise the  object will be valid and populated
     */
    public static CcidBeacon parse(@NonNull final BluetoothDevice device, @NonNull final byte[] scanRecord) {
        CcidBeacon ccid = null;

        if (null != device.getName() && device.getName().startsWith("ccid")) {
            if (CoLocator.debugging) {
                new StringBuilder("Picked up ccid broadcast from ").append(device.getAddress());
            }

            if (device.getName().length() > 8) {
                try {
                    final byte[] payload = android.util.Base64.decode(device.getName().substring(4), Base64.DEFAULT);
                    ccid = new CcidBeacon(payload, scanRecord);
                } catch (IllegalArgumentException e) {
                    ccid = null;
                }
            }
        }

        return ccid;
    }
}
