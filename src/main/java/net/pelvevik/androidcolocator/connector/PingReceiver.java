/*
 * Handles the PING alarm broadcast by sending a ping message with value 0 through the connector
 * and then re-arming the alarm, so pings repeat every five minutes.
 */
package net.pelvevik.androidcolocator.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.pelvevik.androidcolocator.messaging.ClientMessage$Builder;

final class PingReceiver extends BroadcastReceiver {

    final ServerConnector server;

    PingReceiver(ServerConnector server) {
        super();
        this.server = server;

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.server.send(new ClientMessage$Builder().ping(Integer.valueOf(0)).build());

        this.server.schedulePing();
    }
}
