package com.kontakt.sdk.android.manager;

import android.content.Context;

import com.kontakt.sdk.android.ble.manager.ProximityManager;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * The SDK's default scanner; see {@link ProximityManager}.
 */
public class KontaktProximityManager extends ProximityManager {

    public KontaktProximityManager(Context context) {
        super(context);
    }
}
