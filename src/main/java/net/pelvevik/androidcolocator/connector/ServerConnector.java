/*
 * Runs a websocket link to the server on its own looper thread: run() reads the saved device id
 * and server address, creates the handler, starts the first connection attempt and then loops
 * until disconnect() quits it. Observers post Android messages to the handler, and handleMessage
 * either caches them while offline or, once connected, drains a cached batch and sends everything
 * as protobuf ClientMessages. Connection state lives in the connected flag, which
 * ServerSocketClient sets on open and close. ReconnectReceiver retries failed connections and the
 * PING alarm keeps the link alive. Server settings flow back to observers through notifyObservers.
 */
package net.pelvevik.androidcolocator.connector;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.AliasMessage$Builder;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Capability;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ClientMessage$Builder;
import net.pelvevik.androidcolocator.messaging.Latency;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.MarkerMessage;
import net.pelvevik.androidcolocator.messaging.MarkerMessage$Builder;
import net.pelvevik.androidcolocator.messaging.TextMessageWrapper;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.observer.ScanController;

/**
 * Communicates with a remote server using websockets
 */
public final class ServerConnector implements Handler.Callback, Runnable {

    /**
     * Bound to the looper prepared in run() and null until then, so anything that posts through it
     * must come after run() has started.
     */
    public Handler handler;

    final Context context;
    Uri serverUri;

    /**
     * Null until the first reconnect attempt creates one; ensureConnected treats null as a reason
     * to schedule a reconnect.
     */
    ServerSocketClient socket;
    public UUID deviceId;
    MessageCache messageCache;

    /**
     * Alias pairs resent on every successful open; sendAliases skips entries with a null key or
     * value.
     */
    public Map<String, String> aliases = new HashMap<String, String>();
    /**
     * Each entry holds marker data at index 0 and the wall-clock placement time in milliseconds,
     * as text, at index 1; onOpen sends and removes them.
     */
    public List<String[]> pendingMarkers = new ArrayList<String[]>();

    ReconnectReceiver reconnector;
    private PingReceiver pingReceiver;
    /**
     * Set only by ServerSocketClient on open and close; send drops messages while it is false.
     */
    public boolean connected = false;
    /**
     * A set, so adding the same controller twice registers it once.
     */
    final Set<ScanController> observers = new HashSet<ScanController>();
    public List<TextMessageWrapper> messages = new ArrayList<TextMessageWrapper>();
    private AlarmManager alarmManager;

    Intent statsIntent = new Intent("net.pelvevik.androidcolocator.ServerConnector.stats");
    Intent messagesIntent = new Intent("net.pelvevik.androidcolocator.ServerConnector.messages");
    /**
     * Counted only in debugging mode and broadcast with statsIntent.
     */
    private int messagesSent = 0;
    Wire wire;

    /**
     * Construct server connector
     *
     * @param context any context.
     */
    public ServerConnector(Context context) {
        this.context = context;
        messageCache = new MessageCache(this.context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Encode a string so that it appears as a legal URI query string. <p/> Characters that are
     * unsafe in a URI (including spaces) are removed before the rest is encoded with {@link
     * java.net.URLEncoder#encode(String, String)}.
     */
    private static String encodeQueryValue(String text) {
        // Each listed character, including space, is removed outright rather than percent-encoded;
        // for example "a b#c" becomes "abc" before encoding.
        for (char ch : new char[]{'"', '<', '>', '#', '%', '{', '}', '|', '^', '~', '[', ']',
                '`', ' '}) {
            text = text.replace(String.valueOf(ch), "");
        }
        text.replace("'", "");
        String encoded = "";
        
        try {
            // URLEncoder escapes the remaining reserved characters, so "x/y" becomes "x%2Fy"; if
            // UTF-8 were unavailable the empty string would be returned.
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException impossible) {
        }
        
        return encoded;
    }

    /**
     * Create URL to server server with provided device id and data about current device encoded in
     * the query string.
     *
     * @param base     basic server url
     * @param deviceId device id
     * @return full server url
     * @throws URISyntaxException if resulting url is bad
     */
    URI buildUri(Uri base, UUID deviceId) throws URISyntaxException {
        // Spaces become hyphens here so the model name survives encodeQueryValue, which would
        // otherwise delete them; "Some Phone" is sent as "Some-Phone".
        String model = Build.MODEL.replace(" ", "-");
        String os = "android";
        
        String version = Integer.toString(Build.VERSION.SDK_INT);
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String query = "model=" + encodeQueryValue(model) + "&" + "os=" + encodeQueryValue(os) +
                "&" + "version=" + encodeQueryValue(version) + "&" +
                "androidid=" + encodeQueryValue(androidId);

        // Omitted when no id has been saved yet; the server can then assign one through a
        // SystemSettings message.
        if (deviceId != null) {
            query = query + "&id=" + deviceId;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the networkType parameter is left out.
        if (activeNetworkInfo != null) {
            query = query +
                    "&networkType=" + encodeQueryValue(activeNetworkInfo.getTypeName());
        }

        // Rebuilds the address from the saved base, keeping scheme, host, port and path and
        // replacing any query with the device data; a port of -1 means none is written.
        URI base2 = new URI(base.getScheme(), null, base.getHost(), base.getPort(), base.getPath(),
                query, null);
        return URI.create(base2.toString());
    }

    /**
     * Posts one message per observer with the given code (100 on close, 101 on open, 200 to 202
     * for geo, Bluetooth and WiFi settings) and the settings as payload; observers whose thread
     * has died are skipped.
     */
    void notifyObservers(int what, Message newSettings) {
        for (ScanController observer : this.observers) {
            postIfAlive(observer.getHandler(),
                    android.os.Message.obtain(observer.getHandler(), what, newSettings));
        }
    }

    /**
     * Returns true only when the message was queued on a handler whose looper thread is still
     * alive; a null handler, a dead thread or a null message all give false.
     */
    static boolean postIfAlive(Handler handler, android.os.Message message) {
        if ((handler != null) && (handler.getLooper() != null) &&
                (handler.getLooper().getThread().isAlive())) {
            if (message != null) {
                handler.sendMessage(message);
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels any pending PING alarm first, then sets a wakeup alarm 300000 ms (five minutes)
     * ahead on the elapsed-realtime clock; PingReceiver re-arms it after each ping, forming a
     * repeating chain until cancelPing.
     */
    final void schedulePing() {
        cancelPing();
        Intent intent = new Intent("net.pelvevik.androidcolocator.PING");
        PendingIntent pd = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 300000L, pd);
    }


    final void cancelPing() {
        if (alarmManager != null) {
            Intent intent = new Intent("net.pelvevik.androidcolocator.PING");
            // Uses the same action and request code as schedulePing, so the matching pending
            // intent is found and its alarm removed.
            PendingIntent pd = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pd);
        }
    }

    /**
     * Only a missing socket triggers a reconnect attempt here; with a socket present the result is
     * whatever the socket's open and close callbacks last stored in connected.
     */
    private boolean ensureConnected() {
        if (socket == null) {
            this.connected = false;
            if (reconnector == null) {
                reconnector = new ReconnectReceiver(this);
            }
            reconnector.scheduleReconnect();
        }
        return this.connected;
    }

    /**
     * Disconnect from the server.
     */
    public final void disconnect() {
        // The reconnector is disabled before the socket is closed, so the resulting onClose sees
        // enabled as false and schedules no new attempt.
        if (reconnector != null) {
            reconnector.enabled = false;
            context.unregisterReceiver(reconnector);
            reconnector.cancelAlarm();
        }
        if (socket != null) {
            // Close the connection with the normal closure code
            socket.close();
        }
        // Quitting the looper ends Looper.loop in run, letting that thread finish.
        if (handler != null && handler.getLooper() != null) {
            handler.getLooper().quit();
        }
        cancelPing();
        if (pingReceiver != null) {
            try {
                context.unregisterReceiver(pingReceiver);
            } catch (IllegalArgumentException e) {
                // It is not registered
            }
        }
    }

    /*
     * Send a message to the connected server.
     */
    public final void send(Message msg) {
        // Messages sent while disconnected are dropped rather than cached; only handleMessage
        // caches.
        boolean connected = ensureConnected();
        try {
            if (connected) {
                if (CoLocator.debugging) {
                    messagesSent++;
                    statsIntent.putExtra("messagesSent", messagesSent);
                    context.sendBroadcast(statsIntent);
                }
                ServerSocketClient client = this.socket;
                // Serialized as protobuf bytes and sent as a binary websocket frame; any exception
                // from serializing or sending is swallowed.
                byte[] bytes = msg.toByteArray();
                client.send(bytes);
            }
        } catch (Exception ex) {
        }
    }

    public final void sendAliases(Map<String, String> aliases) {
        List<AliasMessage> aliasList = new ArrayList<AliasMessage>();
        for (Map.Entry<String, String> alias : aliases.entrySet()) {
            if (alias.getKey() != null && alias.getValue() != null) {
                AliasMessage aliasMessage =
                        new AliasMessage$Builder().key(alias.getKey()).value(alias.getValue())
                                .build();
                aliasList.add(aliasMessage);
            }
        }
        // Sent even when every entry was skipped, as a message with an empty alias list.
        send(new ClientMessage$Builder().alias(aliasList).build());
    }

    public final void addObserver(ScanController controller) {
        this.observers.add(controller);
    }

    public final void sendMarker(String[] marker) {
        // Converts the wall-clock placement time into milliseconds since ElapsedClock started.
        // With the clock started at 1,000,000, a marker placed at 1,005,000 and now at 1,010,000,
        // elapsed now is 10,000 and the result is 10,000 - 5,000 = 5,000. Requires
        // ElapsedClock.instance, which run sets.
        long elapsedWhenPlaced = Long.parseLong(marker[1]);
        long nowInElapsedMilliseconds = ElapsedClock.instance.elapsedMillis();
        long currentTime = System.currentTimeMillis();
        long placedInElapsedMilliseconds =
                nowInElapsedMilliseconds - (currentTime - elapsedWhenPlaced);
        final MarkerMessage marker1 = new MarkerMessage$Builder().data(marker[0])
                .time(placedInElapsedMilliseconds).build();
        send(new ClientMessage$Builder().marker(marker1).build());
    }


    /**
     * Called on the looper thread for each posted message, and directly with null from
     * ServerSocketClient to flush a cached batch; always returns true so the handler treats the
     * message as handled.
     */
    @Override
    public final boolean handleMessage(android.os.Message msg) {
        if (!this.ensureConnected()) {
            // Latency replies (code 3) are dropped while offline instead of being cached.
            if (msg.what != 3) {
                // At capacity the oldest entry is removed first, so the cache keeps the newest
                // 1000 messages.
                if (this.messageCache.queue.size() >= 1000) {
                    this.messageCache.queue.poll();
                }
                // A copy is queued because the handler recycles the original message after
                // handleMessage returns.
                this.messageCache.queue.offer(android.os.Message.obtain(msg));
                if (CoLocator.debugging) {
                    this.messageCache.cacheIntent
                            .putExtra("messagesCached", this.messageCache.queue.size());
                    this.messageCache.context.sendBroadcast(this.messageCache.cacheIntent);
                }
            }

            if (CoLocator.debugging) {
            }
        } else {
            // Cached messages come first, so they are sent ahead of the current one; at most
            // batchSize (default 10) are taken per call.
            List<android.os.Message> messages = new ArrayList<android.os.Message>();
            //Drain a batch of cached entries
            messages.addAll(this.messageCache.drainCache());

            //Add the current message
            if (msg != null) {
                messages.add(msg);
            }

            //Declare all required lists
            List<LocationMessage> locationMessages = new ArrayList<LocationMessage>();
            List<Bluetooth> bluetoothMessages = new ArrayList<Bluetooth>();
            List<WifiMessage> wifiMessages = new ArrayList<WifiMessage>();
            try {
                //Sort messages into categories

                for (android.os.Message sortMessage : messages) {
                    if (sortMessage != null) {
                        // Codes 1, 2 and 4 are collected and later sent together in one
                        // ClientMessage; codes 3, 5 and 7 are sent one by one straight away; any
                        // other code is ignored.
                        switch (sortMessage.what) {
                            case 5:
                                // Code 5 already carries a complete ClientMessage.
                                send((ClientMessage) sortMessage.obj);

                                break;
                            case 1:
                                //Location messages
                                //Add message to list
                                locationMessages.add((LocationMessage) sortMessage.obj);
                                if (CoLocator.debugging) {
                                    sortMessage.obj.toString();
                                }
                                break;
                            case 2:
                                //Add message to list
                                bluetoothMessages.add((Bluetooth) sortMessage.obj);
                                if (CoLocator.debugging) {
                                    sortMessage.obj.toString();
                                }
                                break;
                            case 3:
                                Latency lm = (Latency) sortMessage.obj;
                                send(new ClientMessage$Builder().latencyMessage(lm).build());
                                if (CoLocator.debugging) {

                                    sortMessage.obj.toString();
                                }
                                break;
                            case 4:
                                //Add message to list
                                wifiMessages.add((WifiMessage) sortMessage.obj);
                                if (CoLocator.debugging) {
                                    sortMessage.obj.toString();
                                }
                                break;
                            case 7:
                                //Capability messages
                                Capability cm = (Capability) sortMessage.obj;
                                send(new ClientMessage$Builder().capability(cm).build());
                                if (CoLocator.debugging) {
                                    sortMessage.obj.toString();
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
            }

            //Send to server
            if (bluetoothMessages.size() > 0 || locationMessages.size() > 0 ||
                    wifiMessages.size() > 0) {
                // If a cast fails, the sorting loop stops, but everything collected before it is
                // still sent here in one combined message.
                send(new ClientMessage$Builder().bluetoothMessage(bluetoothMessages)
                        .locationMessage(locationMessages).wifiMessage(wifiMessages).build());
            }
        }

        return true;
    }

    @Override
    public final void run() {
        // Prepares this thread's looper first, because the Handler created below binds to the
        // looper of the thread that constructs it.
        Looper.prepare();
        SharedPreferences prefs = context.getSharedPreferences("CoLo.prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("coLocator_id", "");
        // An empty saved id becomes null so buildUri omits the id parameter.
        this.deviceId = id.isEmpty() ? null : UUID.fromString(id);
        if (CoLocator.debugging) {
        }
        // Registered for PING broadcasts so the alarm set by schedulePing reaches this connector.
        this.pingReceiver = new PingReceiver(this);
        IntentFilter filter = new IntentFilter("net.pelvevik.androidcolocator.PING");
        context.registerReceiver(pingReceiver, filter);
        String uri = prefs.getString("colocator_uri", "");
        this.serverUri = Uri.parse(uri);
        this.wire = new Wire();
        this.handler = new Handler(this);
        // Starts the shared clock before any connection, since sendMarker and latency replies read
        // it.
        ElapsedClock.instance = new ElapsedClock();
        // Created after the handler, because scheduleReconnect posts itself to that handler.
        reconnector = new ReconnectReceiver(this);
        reconnector.scheduleReconnect();
        // Blocks here processing messages until disconnect quits the looper.
        Looper.loop();
    }
}
