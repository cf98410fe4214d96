package net.pelvevik.androidcolocator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of the co-location client: started by CoLocator while it runs, so that the process keeps
 * streaming; holds the last position the server gave for this device.
 */
public final class CoLocatorService extends Service {

    public static Double latitude;
    public static Double longitude;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
