/*
 * Receives the websocket callbacks for a connection attempt made by ReconnectReceiver and updates
 * the shared ServerConnector state. On open it marks the connector connected, resets the reconnect
 * backoff, tells observers and starts pings, then resends aliases and any pending markers. On
 * close it reverses this and schedules the next attempt with a growing delay. Incoming binary
 * frames are parsed as protobuf ServerMessages, whose parts go to the handler, the message cache,
 * stored preferences, observers and the text message list.
 */
package net.pelvevik.androidcolocator.connector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.squareup.wire.Wire;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.UUID;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.messaging.Acknowledgement;
import net.pelvevik.androidcolocator.messaging.Acknowledgement$Builder;
import net.pelvevik.androidcolocator.messaging.BTSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessage$Builder;
import net.pelvevik.androidcolocator.messaging.GeoSettings;
import net.pelvevik.androidcolocator.messaging.Latency$Builder;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.SystemMessage;
import net.pelvevik.androidcolocator.messaging.SystemMessage$Type;
import net.pelvevik.androidcolocator.messaging.SystemSettings;
import net.pelvevik.androidcolocator.messaging.TextMessageWrapper;
import net.pelvevik.androidcolocator.messaging.WifiSettings;
import net.pelvevik.androidcolocator.service.CoLocatorService;

final class ServerSocketClient extends WebSocketClient {

    final ServerConnector connector;

    public ServerSocketClient(ServerConnector connector, URI uri, Draft draft) {
        super(uri, draft);
        this.connector = connector;
    }

    @Override
    public final void onOpen(ServerHandshake handshake) {
        if (CoLocator.debugging) {
            this.connector.statsIntent.putExtra("connected", "true");
            this.connector.context.sendBroadcast(this.connector.statsIntent);
        }

        // Cancels any RECONNECT alarm still pending from earlier failures and restores the backoff
        // to its 1000 ms start.
        ReconnectReceiver reconnectReceiver = this.connector.reconnector;
        reconnectReceiver.cancelAlarm();
        // Reset the delay
        reconnectReceiver.reconnectDelay = 1000;
        // Clearing this lets ReconnectReceiver's alarm handler stop the observers once more if
        // later reconnect alarms keep failing.
        reconnectReceiver.observersNotified = false;

        // Observers hear 101, and the ping chain starts, only on a change from disconnected to
        // connected.
        if (!this.connector.connected) {
            //notify observers
            this.connector.notifyObservers(101, null);
            this.connector.schedulePing();
        }
        // Must be set before the sends below, because send drops messages while connected is
        // false.
        this.connector.connected = true;

        if (!this.connector.aliases.isEmpty()) {
            this.connector.sendAliases(this.connector.aliases);
        }

        if (!this.connector.pendingMarkers.isEmpty()) {
            // Walks from the end so each remove(i) leaves the indexes still to visit unchanged;
            // the last-added marker is therefore sent first.
            for (int i = this.connector.pendingMarkers.size() - 1; i >= 0; i--) {
                this.connector.sendMarker(this.connector.pendingMarkers.get(i));
                this.connector.pendingMarkers.remove(i);
            }
        }
    }

    @Override
    public final void onClose(int code, String reason, boolean remote) {
        if (CoLocator.debugging) {
            this.connector.statsIntent.putExtra("connected", "false");
            this.connector.context.sendBroadcast(this.connector.statsIntent);
        }

        // Observers hear 100 and pings stop only when a connection was actually up.
        if (this.connector.connected) {
            //notify observers
            this.connector.notifyObservers(100, null);
            this.connector.cancelPing();
        }

        this.connector.connected = false;
        ReconnectReceiver rc = this.connector.reconnector;

        // A reconnector disabled by disconnect ends the retry cycle here.
        if (rc.enabled) {
            // Delays under 2000 ms are posted to the live handler thread; longer ones, or a dead
            // thread, use a wakeup alarm that ReconnectReceiver's onReceive handles. Starting at
            // 1000 ms, the delays are 1000, 1200, 1440 and 1728 through the handler, then 2073 and
            // onward by alarm.
            if (rc.reconnectDelay < 2000 && rc.connector.handler != null && rc.connector.handler.
                    getLooper() != null && rc.connector.handler.getLooper().getThread() != null &&
                    rc.connector.handler.getLooper().getThread().isAlive()) {
                rc.connector.handler.postDelayed(rc, rc.reconnectDelay);
            } else {
                if (CoLocator.debugging) {
                }
                Intent intent = new Intent("net.pelvevik.androidcolocator.RECONNECT");
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(rc.connector.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                rc.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + (long) rc.reconnectDelay, pendingIntent);
            }
            // Grows by 20% per close, truncated to int and capped at 3600000 ms (one hour); onOpen
            // resets it.
            rc.reconnectDelay = (int) Math.min(rc.reconnectDelay * 1.2f, 3600000.0f);
        }
    }

    @Override
    public final void onMessage(ByteBuffer buffer) {
        try {
            Wire wire = this.connector.wire;
            byte[] bytes = buffer.array();
            // Decodes the frame as a protobuf ServerMessage; a parse error raises IOException,
            // which is swallowed below.
            ServerMessage serverMessage = wire.parseFrom(bytes, ServerMessage.class);
            if (!serverMessage.systemMessage.isEmpty()) {
                for (SystemMessage systemMessage : serverMessage.systemMessage) {
                    SystemMessage$Type type = systemMessage.type;
                    long value = systemMessage.value;
                    switch (type) {
                        case LATENCY:
                            // Replies with code 3 on the connector's handler, carrying the
                            // server's id and the milliseconds since ElapsedClock started;
                            // handleMessage sends it, or drops it while offline.
                            ServerConnector.postIfAlive(this.connector.handler, android.os.Message
                                    .obtain(this.connector.handler, 3,
                                            new Latency$Builder().latencydId(Integer.valueOf((int) value))
                                                    .time(Long.valueOf(
                                                            System.currentTimeMillis() - ElapsedClock.instance.startTime))
                                                    .build()));
                            break;
                        case CACHEPACKAGESIZE:
                            // Changes how many cached messages each drain takes, then calls
                            // handleMessage with null on this socket thread so one batch is
                            // flushed without a new message.
                            this.connector.messageCache.batchSize = value;
                            this.connector.handleMessage(null);
                            break;
                        default:
                            if (CoLocator.debugging) {
                            }
                            break;
                    }
                }
            }

            if (!serverMessage.systemSettings.isEmpty()) {
                for (SystemSettings settings : serverMessage.systemSettings) {
                    if (settings.idString != null) {
                        UUID id = UUID.fromString(settings.idString);
                        if (CoLocator.debugging) {
                        }

                        // The id the server assigns is used for later URIs and saved under
                        // coLocator_id, where run reads it on the next start.
                        this.connector.deviceId = id;
                        SharedPreferences.Editor editor = this.connector.context
                                .getSharedPreferences("CoLo.prefs", Context.MODE_PRIVATE).edit();
                        editor.putString("coLocator_id", id.toString());
                        editor.commit();
                    }
                }
            }

            if (!serverMessage.geoSettings.isEmpty()) {

                for (GeoSettings geoSettings : serverMessage.geoSettings) {
                    // Each settings block goes to observers with its own code: 200 for geo, 201
                    // for Bluetooth, 202 for WiFi.
                    this.connector.notifyObservers(200, geoSettings);
                }

            }

            if (!serverMessage.btSettings.isEmpty()) {

                for (BTSettings btSettings : serverMessage.btSettings) {
                    this.connector.notifyObservers(201, btSettings);
                }

            }

            if (!serverMessage.wifiSettings.isEmpty()) {

                for (WifiSettings wifiSettings : serverMessage.wifiSettings) {
                    this.connector.notifyObservers(202, wifiSettings);
                }
            }

            if (serverMessage.response != null) {
                // The position the server sends back is stored in static fields of
                // CoLocatorService.
                CoLocatorService.latitude = serverMessage.response.lat;
                CoLocatorService.longitude = serverMessage.response.lng;
            }

            if (serverMessage.message != null) {
                TextMessageWrapper textMessage = serverMessage.message;
                // Stored text is announced by broadcast and acknowledged to the server by its id.
                this.connector.messages.add(textMessage);
                this.connector.messagesIntent.putExtra("messages", true);
                this.connector.context.sendBroadcast(this.connector.messagesIntent);
                Acknowledgement acknowledgement = new Acknowledgement$Builder().id(textMessage.id).build();
                this.connector.send(new ClientMessage$Builder().ack(acknowledgement).build());
            }
        } catch (IOException e) {
        }
    }

    @Override
    public final void onMessage(String message) {
        // Only binary frames are part of the protocol; a text frame throws.
        throw new UnsupportedOperationException();
    }

    // The server reports errors by closing the connection: onClose schedules the reconnect
    @Override
    public final void onError(Exception ex) {
    }
}
