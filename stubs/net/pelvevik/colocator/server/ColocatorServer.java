package net.pelvevik.colocator.server;

import com.squareup.wire.Wire;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage$Builder;
import net.pelvevik.androidcolocator.messaging.SystemSettings$Builder;
import net.pelvevik.androidcolocator.messaging.TextMessageWrapper;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the colocator server (&lt;appkey&gt;.colocator.net:443/socket), which can't be had: a plain local
 * WebSocket server for the client in net.pelvevik.androidcolocator. It gives a device that connects without an id a
 * new one (a SystemSettings), decodes every ClientMessage it receives with the project's Wire messages and keeps them,
 * and sends text messages that the client acknowledges. The client reaches it through the system property
 * colocator.endpoint, e.g. ws://127.0.0.1:8887/socket.
 * Run alone: java net.pelvevik.colocator.server.ColocatorServer [port]
 */
public class ColocatorServer extends WebSocketServer {

    private final Wire wire = new Wire();

    /** The query of each connection: the device's model, os, version, androidid, id and network type. */
    public final List<String> connections = Collections.synchronizedList(new ArrayList<String>());
    /** The messages received, in order. */
    public final List<ClientMessage> received = Collections.synchronizedList(new ArrayList<ClientMessage>());
    /** Ids given to the devices that came without one. */
    public final List<String> assignedIds = Collections.synchronizedList(new ArrayList<String>());
    /** Ids of the text messages sent and not yet acknowledged. */
    public final Set<String> unacknowledged = Collections.synchronizedSet(new java.util.HashSet<String>());

    public ColocatorServer(InetSocketAddress address) {
        super(address, Collections.<Draft>singletonList(new Draft_17()));
    }

    public static void main(String[] args) {
        new ColocatorServer(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8887)).start();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String query = URI.create(handshake.getResourceDescriptor()).getQuery();
        connections.add(query);
        if (query == null || !("&" + query).contains("&id=")) {
            String id = UUID.randomUUID().toString();
            assignedIds.add(id);
            conn.send(new ServerMessage$Builder().systemSettings(Collections.singletonList(
                    new SystemSettings$Builder().idString(id).build())).build().toByteArray());
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            ClientMessage clientMessage = wire.parseFrom(bytes, ClientMessage.class);
            received.add(clientMessage);
            if (clientMessage.ack != null) {
                unacknowledged.remove(clientMessage.ack.id);
            }
        } catch (IOException e) {
            conn.close(1007, "not a ClientMessage");
        }
    }

    /** The protocol is binary. */
    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.close(1003, "binary messages only");
    }

    /** Sends a text message to every connected device; each acknowledges it by its id. */
    public void send(TextMessageWrapper text) {
        unacknowledged.add(text.id);
        byte[] bytes = new ServerMessage$Builder().message(text).build().toByteArray();
        synchronized (connections()) {
            for (WebSocket conn : connections()) {
                conn.send(bytes);
            }
        }
    }

    /** Java-WebSocket 1.3.0's stop closes each connection while it holds the set, which deadlocks with a close that
     *  a client has just sent (that close holds the connection and waits for the set): close them outside it first. */
    @Override
    public void stop(int timeout) throws IOException, InterruptedException {
        List<WebSocket> open;
        synchronized (connections()) {
            open = new ArrayList<WebSocket>(connections());
        }
        for (WebSocket conn : open) {
            conn.close(1001);
        }
        for (int i = 0; i < 100 && !connections().isEmpty(); i++) {
            Thread.sleep(20);
        }
        super.stop(timeout);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
