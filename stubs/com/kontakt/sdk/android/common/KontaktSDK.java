package com.kontakt.sdk.android.common;

import android.content.Context;

/**
 * Stand-in for the Kontakt.io Android SDK (a Bluetooth LE beacon device and its scanner, not served by any registry).
 * The SDK's entry point; the stand-in needs no API key, so there is nothing to set up.
 */
public final class KontaktSDK {

    private static KontaktSDK instance;

    private KontaktSDK() {
    }

    public static synchronized KontaktSDK initialize(Context context) {
        if (instance == null) {
            instance = new KontaktSDK();
        }
        return instance;
    }
}
