/*
 * Maps Android Bluetooth broadcast action strings to enum constants, so callers can switch on a
 * typed value instead of comparing strings.
 */
package net.pelvevik.androidcolocator.observer.bluetooth;

public enum BluetoothAction {
    ACTION_FOUND("android.bluetooth.device.action.FOUND"),
    DISCOVERY_FINISHED("android.bluetooth.adapter.action.DISCOVERY_FINISHED"),
    ACTION_SCAN_MODE_CHANGED("android.bluetooth.adapter.action.SCAN_MODE_CHANGED"),
    ACTION_STATE_CHANGED("android.bluetooth.adapter.action.STATE_CHANGED"),
    UNKNOWN_COMMAND("");

    private final String action;

    BluetoothAction(String action) {
        this.action = action;
    }

    /**
     * Checks each constant in declaration order; a null action, or one matching no constant,
     * yields UNKNOWN_COMMAND.
     */
    public static BluetoothAction fromAction(String action) {
        if (action != null) {
            for (BluetoothAction btAction : BluetoothAction.values()) {
                if (action.equals(btAction.action)) {
                    return btAction;
                }
            }
        }

        return BluetoothAction.UNKNOWN_COMMAND;
    }
}
