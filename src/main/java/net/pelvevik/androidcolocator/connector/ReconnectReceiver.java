package net.pelvevik.androidcolocator.connector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.drafts.Draft_17;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.observer.ScanController;

/**
 * Starts connection attempts either on the connector's handler (run) or from the RECONNECT alarm
 * (onReceive). The constructor registers this receiver, so disconnect must unregister it.
 */
public final class ReconnectReceiver extends BroadcastReceiver implements Runnable {

    /**
     * Delay in milliseconds before the next attempt. onClose grows it by 1.2x and onOpen resets it
     * to 1000.
     */
    int reconnectDelay = 1000;
    final AlarmManager alarmManager;
    final ServerConnector connector;
    boolean enabled;
    boolean observersNotified;
    private long startTime;

    public ReconnectReceiver(ServerConnector server) {
        connector = server;
        alarmManager = (AlarmManager) server.context.getSystemService(Context.ALARM_SERVICE);

        // Common intent filter
        IntentFilter filter = new IntentFilter("net.pelvevik.androidcolocator.RECONNECT");
        server.context.registerReceiver(this, filter);

        // State
        enabled = true;                                                                             // Set a flag to ensure we don't re-enable a shutdown server
        observersNotified = false;
        startTime = System.currentTimeMillis();                                                     // Save start time for this new server connection
    }

    /*
    * Cancel the alarm
    *
    */
    final void cancelAlarm() {
        if (alarmManager != null) {
            Intent intent = new Intent("net.pelvevik.androidcolocator.RECONNECT");
            
            // Must match the PendingIntent onClose uses for the alarm (same action, request code
            // 0), or cancel finds nothing.
            PendingIntent pd =
                    PendingIntent.getBroadcast(this.connector.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pd);
        }
    }

    /*
    * If enabled, post a connection attempt to the connector's handler
    *
    */
    public final void scheduleReconnect() {
        // A disabled receiver posts nothing, so a connector that was shut down stays down.
        if (enabled) {
            this.connector.handler.post(this);
        }
    }

    /*
    * Connect to the server if scheduled by the alarm
    *
    */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (enabled) {                                                                              // Ensure the server is enabled
            // Create the socket and start its thread
            try {
                if (CoLocator.debugging) {
                    this.connector.buildUri(this.connector.serverUri, this.connector.deviceId);
                }
                URI uri = this.connector.buildUri(this.connector.serverUri, this.connector.deviceId);
                this.connector.socket = new ServerSocketClient(this.connector, uri,
                        new Draft_17());
                this.connector.socket.connect();
            } catch (URISyntaxException e) {
            }
        }

        // Once more than 24 hours have passed since this receiver was created, notify observers
        if (!this.observersNotified && (System.currentTimeMillis() - this.startTime) > 86400000) {
            for (ScanController observer : this.connector.observers) {
                observer.stop();
            }
            this.observersNotified = true;
        }
    }

    @Override
    public final void run() {                                                                       // Same connection attempt as onReceive, run on the connector's handler
        if (enabled) {                                                                              // Ensure the server is enabled
            // Create the socket and start its thread
            try {
                if (CoLocator.debugging) {
                    this.connector.buildUri(this.connector.serverUri, this.connector.deviceId);
                }
                URI uri = this.connector.buildUri(this.connector.serverUri, this.connector.deviceId);
                this.connector.socket = new ServerSocketClient(this.connector, uri,
                        new Draft_17());
                this.connector.socket.connect();
            } catch (URISyntaxException e) {
            }
        }
    }
}
