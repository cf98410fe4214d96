package net.pelvevik.androidcolocator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import net.pelvevik.androidcolocator.connector.ServerConnector;
import net.pelvevik.androidcolocator.observer.ScanController;
import net.pelvevik.androidcolocator.observer.bluetooth.BluetoothScanner;
import net.pelvevik.androidcolocator.observer.gps.GpsCycler;
import net.pelvevik.androidcolocator.service.CoLocatorService;

/**
 * Entry point of the co-location client. A ServerConnector streams to the colocator server what the Bluetooth
 * scanner and the GPS cycler observe; each of the three runs its own looper thread.
 */
public final class CoLocator {

    /** System property that, when set, replaces the endpoint URL given to {@link #init} (e.g. ws://127.0.0.1:port/socket). */
    public static final String ENDPOINT_PROPERTY = "colocator.endpoint";

    public static boolean debugging = false;

    private static CoLocator instance;

    private final Application application;
    private final ServerConnector connector;
    private final ScanController[] observers;

    private CoLocator(Application application) {
        this.application = application;
        connector = new ServerConnector(application);
        observers = new ScanController[]{new BluetoothScanner(application, connector),
                new GpsCycler(application, connector)};
    }

    /**
     * Starts the client once.
     * @param endpointUrl host, port and path of the server (&lt;appKey&gt;.colocator.net:443/socket)
     * @param appKey      the application's key, which names the endpoint's host
     */
    public static void init(Application application, String endpointUrl, String appKey) {
        if (instance != null) {
            return;
        }
        // ServerConnector reads the server's address from the preferences
        String uri = System.getProperty(ENDPOINT_PROPERTY, "ws://" + endpointUrl);
        application.getSharedPreferences("CoLo.prefs", Context.MODE_PRIVATE).edit()
                .putString("colocator_uri", uri).commit();

        instance = new CoLocator(application);
        new Thread(instance.connector).start();
        for (ScanController observer : instance.observers) {
            new Thread(observer).start();
        }
        application.startService(new Intent(application, CoLocatorService.class));
    }

    public static CoLocator instance() {
        return instance;
    }

    /** Sends the alias now if connected; the connector sends all aliases again on each connection. */
    public void setAlias(String key, String value) {
        connector.aliases.put(key, value);
        if (connector.connected) {
            connector.sendAliases(connector.aliases);
        }
    }

    public void destroy() {
        // A controller's start() ends it: it drops its receivers and alarms and quits its looper
        for (ScanController observer : observers) {
            observer.start();
        }
        connector.disconnect();
        application.stopService(new Intent(application, CoLocatorService.class));
        instance = null;
    }
}
